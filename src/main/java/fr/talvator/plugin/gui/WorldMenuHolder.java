/*
 * Holds the state of one opened world-selection page: which slots open an environment list, which
 * open a category list, and the page number used for paging. Lookups for an unmapped slot return
 * null, which the click handler treats as no action.
 */
package fr.talvator.plugin.gui;

import java.util.Map;

import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class WorldMenuHolder implements InventoryHolder {

    /**
     * Assigned through setInventory after the inventory is created, and null until then.
     */
    private Inventory inventory;
    private final Map<Integer, World.Environment> slotEnvironments;
    private final Map<Integer, String> slotCategoryKeys;
    private final int page;
    private final int totalPages;

    public WorldMenuHolder(Map<Integer, World.Environment> slotEnvironments,
                           Map<Integer, String> slotCategoryKeys, int page, int totalPages) {
        this.slotEnvironments = slotEnvironments;
        this.slotCategoryKeys = slotCategoryKeys;
        this.page = page;
        this.totalPages = totalPages;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public World.Environment getEnvironmentForSlot(int slot) {
        return slotEnvironments.get(slot);
    }

    public String getCategoryKeyForSlot(int slot) {
        return slotCategoryKeys.get(slot);
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
