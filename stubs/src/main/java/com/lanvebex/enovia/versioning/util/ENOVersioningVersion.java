// Stand-in for one version in the PLM platform's version graph.
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningVersion {

    private final String physicalId;

    public ENOVersioningVersion(String physicalId) {
        this.physicalId = physicalId;
    }

    public String getPhysicalId() {
        return physicalId;
    }
}
