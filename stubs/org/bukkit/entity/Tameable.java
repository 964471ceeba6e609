// Stand-in for the Paper API (not served by any registry).
package org.bukkit.entity;

public interface Tameable {

    Entity getOwner();
}
