// Stand-in for the Paper API (not served by any registry).
package org.bukkit;

public enum Effect {
    SMOKE
}
