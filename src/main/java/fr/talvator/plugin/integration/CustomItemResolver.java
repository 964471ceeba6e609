/*
 * Turns a config value such as itemsadder:<id> or oraxen:<id> into an item from that plugin. It
 * returns null for null input, an unknown prefix, a plugin that is absent or disabled, or an id
 * that does not resolve.
 */
package fr.talvator.plugin.integration;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class CustomItemResolver {

    private CustomItemResolver() {
    }

    public static boolean isItemsAdderPresent() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("ItemsAdder");
        return plugin != null && plugin.isEnabled();
    }

    public static boolean isOraxenPresent() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("Oraxen");
        return plugin != null && plugin.isEnabled();
    }

    public static ItemStack resolvePrefixed(String rawValue) {
        if (rawValue == null) {
            return null;
        }
        String lower = rawValue.toLowerCase();

        // The prefix is matched case-insensitively but cut from the raw value, so
        // "ItemsAdder:pack:Ruby" yields the id "pack:Ruby".
        if (lower.startsWith("itemsadder:")) {
            String namespacedId = rawValue.substring("itemsadder:".length());
            return isItemsAdderPresent() ? ItemsAdderResolver.resolve(namespacedId) : null;
        }
        if (lower.startsWith("oraxen:")) {
            String itemId = rawValue.substring("oraxen:".length());
            return isOraxenPresent() ? OraxenResolver.resolve(itemId) : null;
        }
        return null;
    }
}
