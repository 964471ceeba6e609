// Stand-in for the Paper API (not served by any registry).
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
