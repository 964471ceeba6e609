// Stand-in for the Paper API (not served by any registry): a chest-style menu.
package org.bukkit.inventory;

public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /**
     * Bukkit's Inventory has no title; current versions give it from InventoryView.getTitle
     * instead.
     */
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }
}
