// Stand-in for the Paper API (not served by any registry).
package com.destroystokyo.paper.event.server;

import org.bukkit.event.Event;

public class ServerExceptionEvent extends Event {

    private final Exception exception;

    /**
     * Takes any Exception; Paper's event takes a ServerException.
     */
    public ServerExceptionEvent(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
