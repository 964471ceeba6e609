// Stand-in for the Paper API (not served by any registry).
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();
}
