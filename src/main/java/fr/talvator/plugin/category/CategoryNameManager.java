/*
 * Keeps per-category display names, icons and descriptions as three one-line inline maps in
 * config.yml. Nothing is cached: every getter rereads its map from the current configuration, and
 * every setter reads, edits and rewrites the whole line through the plugin's writeConfigLine,
 * which also reloads the config. The package-visible static read and write helpers also back the
 * map of CustomCategoryManager. Only overworld, nether and end pass isValidCategory.
 */
package fr.talvator.plugin.category;

import fr.talvator.plugin.TalvatorPlugin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Noms, icones et descriptions personnalises des categories (vanilla ou custom).
 * Stockes dans config.yml sous forme de maps inline d'une ligne
 * ({@code category-names: {'overworld': '&aSurface'}}) pour rester editables a la main.
 */
public class CategoryNameManager {

    private static final List<String> VANILLA_CATEGORIES = Arrays.asList("overworld", "nether", "end");

    private static final String NAMES_KEY = "category-names";
    private static final String ICONS_KEY = "category-icons";
    private static final String DESCRIPTIONS_KEY = "category-descriptions";

    private final TalvatorPlugin plugin;

    public CategoryNameManager(TalvatorPlugin plugin) {
        this.plugin = plugin;
    }

    public static boolean isValidCategory(String category) {
        // Case-insensitive, so "Nether" is valid.
        return category != null && VANILLA_CATEGORIES.contains(category.toLowerCase());
    }

    public static boolean isReservedKey(String key) {
        // Vanilla category names double as the reserved keys that custom categories may not take;
        // createCategoryRefusals checks "overworld".
        return isValidCategory(key);
    }

    public String getCustomName(String category) {
        return get(plugin, NAMES_KEY, category);
    }

    public void setCustomName(String category, String name) {
        put(plugin, NAMES_KEY, category, name);
    }

    public String getCustomIcon(String category) {
        return get(plugin, ICONS_KEY, category);
    }

    public void setCustomIcon(String category, String icon) {
        put(plugin, ICONS_KEY, category, icon);
    }

    public String getCustomDescription(String category) {
        return get(plugin, DESCRIPTIONS_KEY, category);
    }

    public void setCustomDescription(String category, String description) {
        put(plugin, DESCRIPTIONS_KEY, category, description);
    }

    /** Lit la map inline {@code mapKey} de config.yml ; vide si absente. */
    static Map<String, String> read(TalvatorPlugin plugin, String mapKey) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(mapKey);
        if (section != null) {
            // getValues(false) returns only the direct entries of the section; null values are
            // skipped and the rest are stringified.
            for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
                if (entry.getValue() != null) {
                    values.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return values;
    }

    /** Reecrit la map inline {@code mapKey} sur sa ligne de config.yml, cles et valeurs entre apostrophes. */
    static void write(TalvatorPlugin plugin, String mapKey, Map<String, String> values) {
        StringBuilder line = new StringBuilder("{");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // A length above 1 means an entry follows the opening brace, so the separator is added
            // only between entries.
            if (line.length() > 1) {
                line.append(", ");
            }
            line.append(quote(entry.getKey())).append(": ").append(quote(entry.getValue()));
        }
        // {overworld=&aSurface} becomes the line "category-names: {'overworld': '&aSurface'}"; an
        // empty map writes "{}".
        plugin.writeConfigLine(mapKey, line.append('}').toString());
    }

    private static String quote(String value) {
        // Doubles apostrophes as YAML single-quoted style requires: it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }

    private static String get(TalvatorPlugin plugin, String mapKey, String category) {
        String value = read(plugin, mapKey).get(category);
        // An empty stored value is reported as absent, so callers only ever see null or a
        // non-empty string.
        return value == null || value.isEmpty() ? null : value;
    }

    private static void put(TalvatorPlugin plugin, String mapKey, String category, String value) {
        Map<String, String> values = read(plugin, mapKey);
        // A null or empty value removes the entry instead of storing an empty string.
        if (value == null || value.isEmpty()) {
            values.remove(category);
        } else {
            values.put(category, value);
        }
        write(plugin, mapKey, values);
    }
}
