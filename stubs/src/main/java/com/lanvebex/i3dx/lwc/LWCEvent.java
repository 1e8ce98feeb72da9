// Stand-in for one entry of the PLM platform's user-facts change log.
package com.lanvebex.i3dx.lwc;

public class LWCEvent {

    private final String physicalId;
    private final String type;
    private final String event;

    public LWCEvent(String physicalId, String logicalId, String majorId, String type, boolean isNew, String event,
            String info) {
        this.physicalId = physicalId;
        this.type = type;
        this.event = event;
    }

    public String getPhysicalId() {
        return physicalId;
    }

    public String getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }
}
