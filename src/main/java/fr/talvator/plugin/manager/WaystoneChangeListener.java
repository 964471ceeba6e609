/*
 * Callbacks that WaystoneManager invokes after a create, remove, rename, description change or
 * visibility change has been written to disk.
 */
package fr.talvator.plugin.manager;

import fr.talvator.plugin.model.Waystone;

public interface WaystoneChangeListener {
    void onWaystoneCreated(Waystone waystone);
    void onWaystoneRemoved(Waystone waystone);
    void onWaystoneRenamed(Waystone waystone, String oldName);
    void onWaystoneUpdated(Waystone waystone);
}
