// Stand-in for the PLM platform's user-facts change log: it keeps, in memory, every event logged
// inside a user fact, where a caller can read it.
package com.lanvebex.i3dx.lwc;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class LWCServices {

    private static final String OPEN_USERFACT = "LWCServices.userfact";
    private static final List<LWCEvent> loggedEvents = new ArrayList<>();

    private LWCServices() {
    }

    public static void beginUserfact(Context ctx, String userfact, String info) throws MatrixException {
        if (ctx.getCustomData(OPEN_USERFACT) != null) {
            throw new MatrixException("A user fact is already open");
        }
        ctx.setCustomData(OPEN_USERFACT, userfact);
    }

    public static void logEvents(Context ctx, List<LWCEvent> events) throws MatrixException {
        if (ctx.getCustomData(OPEN_USERFACT) == null) {
            throw new MatrixException("No user fact is open");
        }
        synchronized (loggedEvents) {
            loggedEvents.addAll(events);
        }
    }

    public static void endUserfact(Context ctx) throws MatrixException {
        ctx.removeFromCustomData(OPEN_USERFACT);
    }

    /** Every event logged so far; clear() empties the log. */
    public static List<LWCEvent> getLoggedEvents() {
        return loggedEvents;
    }
}
