/*
 * Maps custom category keys to world names, stored in the custom-categories inline map of
 * config.yml through the read and write helpers of CategoryNameManager. Each query rereads the
 * configuration, so results follow the latest write or reload, and each change rewrites the whole
 * line.
 */
package fr.talvator.plugin.category;

import fr.talvator.plugin.TalvatorPlugin;

import java.util.Map;
import java.util.Set;

/**
 * Categories personnalisees : une cle associee a un monde, stockees dans config.yml
 * ({@code custom-categories: {'arena': 'arena'}}).
 */
public class CustomCategoryManager {

    private static final String CATEGORIES_KEY = "custom-categories";

    private final TalvatorPlugin plugin;

    public CustomCategoryManager(TalvatorPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isKeyUsed(String key) {
        return categories().containsKey(key);
    }

    public boolean isWorldMapped(String worldName) {
        return getKeyForWorld(worldName) != null;
    }

    public String getKeyForWorld(String worldName) {
        // Linear scan in file order, because read keeps entries in a LinkedHashMap; if several
        // keys share a world, the first one wins.
        for (Map.Entry<String, String> entry : categories().entrySet()) {
            if (entry.getValue().equals(worldName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public String getWorldForKey(String key) {
        return categories().get(key);
    }

    public Set<String> getAllKeys() {
        // The set belongs to a freshly read map, so changing it does not touch the configuration.
        return categories().keySet();
    }

    public void createCategory(String key, String worldName) {
        Map<String, String> categories = categories();
        // put replaces the world of an existing key.
        categories.put(key, worldName);
        CategoryNameManager.write(plugin, CATEGORIES_KEY, categories);
    }

    public void removeCategory(String key) {
        Map<String, String> categories = categories();
        // The line is rewritten even when the key was absent.
        categories.remove(key);
        CategoryNameManager.write(plugin, CATEGORIES_KEY, categories);
    }

    private Map<String, String> categories() {
        return CategoryNameManager.read(plugin, CATEGORIES_KEY);
    }
}
