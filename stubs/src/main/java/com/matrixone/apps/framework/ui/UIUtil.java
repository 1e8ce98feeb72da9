// Stand-in for the PLM platform's UI helpers.
package com.matrixone.apps.framework.ui;

public final class UIUtil {

    private UIUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
