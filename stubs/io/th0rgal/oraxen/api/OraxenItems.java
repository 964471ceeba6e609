// Stand-in for the Oraxen plug-in's API (not served by any registry): the items registered with it.
package io.th0rgal.oraxen.api;

import java.util.HashMap;
import java.util.Map;

import io.th0rgal.oraxen.items.ItemBuilder;

public final class OraxenItems {

    private static final Map<String, ItemBuilder> REGISTRY = new HashMap<>();

    private OraxenItems() {
    }

    /** The builder of the item registered under that id, or null. */
    public static ItemBuilder getItemById(String id) {
        return REGISTRY.get(id);
    }

    public static void register(String id, ItemBuilder builder) {
        REGISTRY.put(id, builder);
    }
}
