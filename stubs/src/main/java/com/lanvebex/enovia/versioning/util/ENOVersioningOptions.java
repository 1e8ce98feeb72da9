// Stand-in for the PLM platform's versioning query options.
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningOptions {

    private int intentMask;

    public void setIntentMask(int intentMask) {
        this.intentMask = intentMask;
    }

    public int getIntentMask() {
        return intentMask;
    }
}
