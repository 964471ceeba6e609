// Stand-in for the Paper API (not served by any registry).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
