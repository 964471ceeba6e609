/*
 * Holds the state of one opened waystone list page, so a click can be mapped back to a waystone
 * and the neighbouring pages reopened with the same filter. The click handler uses one filter: a
 * non-null category key, otherwise the environment.
 */
package fr.talvator.plugin.gui;

import fr.talvator.plugin.model.Waystone;

import java.util.List;

import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class WaystoneMenuHolder implements InventoryHolder {

    /**
     * Not final because it is set after construction, once the inventory that owns this holder
     * exists; getInventory returns null until setInventory is called.
     */
    private Inventory inventory;
    private final List<Waystone> pageContent;
    private final int page;
    private final int totalPages;
    private final World.Environment environment;
    private final String categoryKey;

    public WaystoneMenuHolder(List<Waystone> pageContent, int page, int totalPages,
                              World.Environment environment, String categoryKey) {
        this.pageContent = pageContent;
        this.page = page;
        this.totalPages = totalPages;
        this.environment = environment;
        this.categoryKey = categoryKey;
    }

    public World.Environment getEnvironment() {
        return environment;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public List<Waystone> getPageContent() {
        return pageContent;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
