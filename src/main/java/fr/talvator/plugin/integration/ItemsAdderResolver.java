/*
 * Looks up an ItemsAdder item by namespaced id and returns its ItemStack, or null when the id is
 * unknown or the lookup throws.
 */
package fr.talvator.plugin.integration;

import dev.lone.itemsadder.api.CustomStack;

import org.bukkit.inventory.ItemStack;

final class ItemsAdderResolver {

    private ItemsAdderResolver() {
    }

    static ItemStack resolve(String namespacedId) {
        try {
            CustomStack stack = CustomStack.getInstance(namespacedId);
            return stack != null ? stack.getItemStack() : null;
        } catch (Throwable ignored) {

            return null;
        }
    }
}
