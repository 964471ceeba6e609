// Stand-in for the ItemsAdder plug-in's API (not served by any registry): the custom items registered with it.
package dev.lone.itemsadder.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class CustomStack {

    private static final Map<String, CustomStack> REGISTRY = new HashMap<>();

    private final ItemStack itemStack;

    private CustomStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /** The item registered under a namespaced id ("talvator:ruby"), or null. */
    public static CustomStack getInstance(String namespacedId) {
        return REGISTRY.get(namespacedId);
    }

    public static void register(String namespacedId, ItemStack item) {
        REGISTRY.put(namespacedId, new CustomStack(item));
    }

    public ItemStack getItemStack() {
        return itemStack.clone();
    }
}
