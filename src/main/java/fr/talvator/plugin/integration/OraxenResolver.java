/*
 * Builds an Oraxen item from its id and returns it, or null when no item has that id or the lookup
 * or build throws.
 */
package fr.talvator.plugin.integration;

import io.th0rgal.oraxen.api.OraxenItems;
import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;

final class OraxenResolver {

    private OraxenResolver() {
    }

    static ItemStack resolve(String itemId) {
        try {
            ItemBuilder builder = OraxenItems.getItemById(itemId);
            return builder != null ? builder.build() : null;
        } catch (Throwable ignored) {

            return null;
        }
    }
}
