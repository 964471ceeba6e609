// Stand-in for the Paper API (not served by any registry).
package com.destroystokyo.paper.exception;

import org.bukkit.plugin.Plugin;

/**
 * Extends Exception directly; in Paper it derives from ServerException.
 */
public class ServerPluginException extends Exception {

    private final Plugin responsiblePlugin;

    public ServerPluginException(String message, Throwable cause, Plugin responsiblePlugin) {
        super(message, cause);
        this.responsiblePlugin = responsiblePlugin;
    }

    public Plugin getResponsiblePlugin() {
        return responsiblePlugin;
    }
}
