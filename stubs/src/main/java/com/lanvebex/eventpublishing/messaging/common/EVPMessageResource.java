// Stand-in for the PLM platform's on-premise event publisher: it keeps each event it is handed,
// in memory, where a caller can read it.
package com.lanvebex.eventpublishing.messaging.common;

import java.util.ArrayList;
import java.util.List;

public final class EVPMessageResource {

    private static final List<String> events = new ArrayList<>();

    private EVPMessageResource() {
    }

    public static void sendAppEvents(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** Every event published so far; clear() empties the list. */
    public static List<String> getEvents() {
        return events;
    }
}
