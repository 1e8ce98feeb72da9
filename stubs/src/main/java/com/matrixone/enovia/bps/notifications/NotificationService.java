// Stand-in for the PLM platform's notification service: the server's URL comes from the system
// property "notification.3dspace.url".
package com.matrixone.enovia.bps.notifications;

import matrix.db.Context;

public class NotificationService {

    public NotificationService(Context ctx) {
    }

    public String get3DSpaceURL() {
        return System.getProperty("notification.3dspace.url", "http://localhost:8080/3dspace");
    }
}
