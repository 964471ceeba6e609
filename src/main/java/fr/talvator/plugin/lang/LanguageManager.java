/*
 * Loads the plugin's chat texts from YAML files bundled in the jar and resolves them with
 * placeholders and & color codes. initialize must run before any lookup. It adds a missing
 * language key to config.yml, loads the English file as a fallback, then picks the configured
 * language, or English for unknown codes. Lookups try the active language, then English, then an
 * empty string. setLanguage switches the language at runtime, writes the new key to config.yml and
 * reloads the config.
 */
package fr.talvator.plugin.lang;

import fr.talvator.plugin.util.ConfigLineWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LanguageManager {

    public static final String DEFAULT_LANGUAGE = "en";
    public static final String FALLBACK_LANGUAGE = "en";

    /**
     * Codes are lowercase; isSupported lowercases its input before matching, so 'PT-BR' is
     * accepted and stored as 'pt-br'.
     */
    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList(
            "fr", "en", "pt-br", "fr-ca", "es", "pt-pt", "nb", "sv", "fi", "it", "nl", "de",
            "id", "is", "uk", "be", "et", "lv", "lt", "pl", "cs", "sk", "hu", "ro",
            "sr-latn", "bg", "ka", "sw", "ja", "ko"
    );

    /**
     * Matches a language key at any indentation, so a nested key named language also counts as
     * present.
     */
    private static final Pattern LANGUAGE_LINE = Pattern.compile("^\\s*language\\s*:.*$");
    /**
     * Matches a messages key with nothing after the colon, that is the opening line of a block.
     */
    private static final Pattern MESSAGES_BLOCK = Pattern.compile("^\\s*messages\\s*:\\s*$");

    private final JavaPlugin plugin;
    private String currentLanguage;
    /**
     * May be the very same object as fallbackMessages, either for English or when the requested
     * language file could not be loaded.
     */
    private YamlConfiguration activeMessages;
    private YamlConfiguration fallbackMessages;

    public LanguageManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        // Runs before the config is read; the value it may append equals DEFAULT_LANGUAGE, which
        // is also the getString default below, so the chosen language is the same whether or not
        // the in-memory config sees the new key.
        ensureLanguageKeyPresent();

        // Chargement du fichier de repli (anglais, toujours embarque) :
        // sert de filet de securite pour une cle manquante dans la langue active.
        fallbackMessages = loadInternalMessages(FALLBACK_LANGUAGE);

        // fallbackMessages must already be loaded here because applyLanguage reuses it for English
        // and as the replacement when a language file is missing.
        String configuredLanguage = plugin.getConfig().getString("language", DEFAULT_LANGUAGE);
        // With false, the configured value is not rewritten at startup, even when it was invalid
        // and English was chosen instead.
        applyLanguage(normalizeOrDefault(configuredLanguage), false);
    }

    public static boolean isSupported(String language) {
        // Null returns false; matching ignores case.
        return language != null && SUPPORTED_LANGUAGES.contains(language.toLowerCase());
    }

    public static List<String> getSupportedLanguages() {
        return Collections.unmodifiableList(SUPPORTED_LANGUAGES);
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Change la langue active et met a jour config.yml. Ne charge jamais de
     * fichier externe : la langue demandee doit etre presente dans les
     * ressources embarquees du plugin (voir {@link #loadInternalMessages(String)}).
     *
     * @return true si la langue est connue/supportee, false si le code est invalide.
     */
    public boolean setLanguage(String language) {
        // Unsupported or null codes return false and leave the current language and config.yml
        // untouched.
        if (!isSupported(language)) {
            return false;
        }
        String normalized = language.toLowerCase();
        applyLanguage(normalized, true);
        return true;
    }

    private void applyLanguage(String language, boolean persistToConfig) {
        this.currentLanguage = language;
        // English reuses the already loaded fallback instead of reading its file again.
        this.activeMessages = FALLBACK_LANGUAGE.equals(language)
                ? fallbackMessages
                : loadInternalMessages(language);
        // A supported code whose resource is missing yields null from loadInternalMessages;
        // English texts are then used, while currentLanguage still reports the requested code.
        if (this.activeMessages == null) {
            this.activeMessages = fallbackMessages;
        }

        // The file is written first and then reloaded, so the in-memory config matches the new
        // language key.
        if (persistToConfig) {
            writeLanguageKey(language);
            plugin.reloadConfig();
        }
    }

    /**
     * Invalid values, null included, log a warning and fall back to English; valid ones are
     * lowercased, e.g. 'FR' becomes 'fr'.
     */
    private String normalizeOrDefault(String language) {
        if (isSupported(language)) {
            return language.toLowerCase();
        }
        plugin.getLogger().warning("Valeur 'language' invalide (" + language
                + ") dans config.yml, repli sur '" + FALLBACK_LANGUAGE + "'.");
        return FALLBACK_LANGUAGE;
    }

    private YamlConfiguration loadInternalMessages(String language) {
        // For example 'pt-br' resolves to lang/messages_pt-br.yml inside the jar.
        String resourcePath = "lang/messages_" + language + ".yml";
        // Returning null for a missing resource or a read error lets applyLanguage substitute the
        // English messages.
        try (InputStream stream = plugin.getResource(resourcePath)) {
            if (stream == null) {
                plugin.getLogger().warning("Fichier de langue interne introuvable : " + resourcePath);
                return null;
            }
            return YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.getLogger().warning("Erreur de lecture du fichier de langue " + resourcePath + " : " + e.getMessage());
            return null;
        }
    }

    /** Resout un message avec placeholders puis couleurs. Inclut le prefixe du plugin. */
    public String getMessage(String path, String... placeholders) {
        // The prefix is joined before placeholders are replaced, so placeholders inside the prefix
        // are filled too; an unknown path yields just the prefix.
        String prefix = rawValue("prefix", "");
        String message = rawValue(path, "");
        return color(applyPlaceholders(prefix + message, placeholders));
    }

    /** Comme {@link #getMessage}, mais sans prefixe (texte d'un item, d'un scoreboard, etc.). */
    public String getRaw(String path, String... placeholders) {
        return color(applyPlaceholders(rawValue(path, ""), placeholders));
    }

    private String rawValue(String path, String defaultValue) {
        // contains is checked first so that a key absent from the active language falls through to
        // English rather than returning the default.
        if (activeMessages != null && activeMessages.contains(path)) {
            return activeMessages.getString(path, defaultValue);
        }
        if (fallbackMessages != null && fallbackMessages.contains(path)) {
            return fallbackMessages.getString(path, defaultValue);
        }
        return defaultValue;
    }

    private String applyPlaceholders(String input, String... placeholders) {
        String result = input;
        // Placeholders come as name/value pairs, and a trailing unpaired name is ignored. For
        // ('player','Bob','count','3'), %player% becomes Bob and %count% becomes 3.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            result = result.replace("%" + placeholders[i] + "%", placeholders[i + 1]);
        }
        return result;
    }

    private String color(String input) {
        // Translates & codes into section-sign color codes, e.g. '&aHi' becomes 'Hi' in green;
        // null becomes an empty string.
        return input == null ? "" : ChatColor.translateAlternateColorCodes('&', input);
    }

    /**
     * Migration one-shot depuis une version anterieure de config.yml qui ne
     * contenait pas encore la cle {@code language} : on l'ajoute avec la
     * valeur par defaut et on previent l'admin dans la console.
     * Idempotent : ne modifie rien si la cle est deja presente.
     */
    private void ensureLanguageKeyPresent() {
        Path configPath = plugin.getDataFolder().toPath().resolve("config.yml");
        try {
            // A missing or unreadable config.yml throws IOException, which is logged and leaves
            // the file unchanged.
            List<String> lines = Files.readAllLines(configPath, StandardCharsets.UTF_8);
            boolean hasLanguageKey = lines.stream().anyMatch(l -> LANGUAGE_LINE.matcher(l).matches());
            boolean hasLegacyMessagesBlock = lines.stream().anyMatch(l -> MESSAGES_BLOCK.matcher(l).matches());

            if (!hasLanguageKey) {
                List<String> updated = new ArrayList<>(lines);
                // The key is appended at the end of the file after a blank line and a comment, and
                // the existing lines are kept as they were.
                updated.add("");
                updated.add("# Langue du plugin (ajoutee automatiquement lors de la migration vers la v4)");
                updated.add("language: " + DEFAULT_LANGUAGE);
                Files.write(configPath, updated, StandardCharsets.UTF_8);

                plugin.getLogger().info("=====================================================");
                plugin.getLogger().info("Talvator : migration vers le systeme de langue v4.");
                plugin.getLogger().info("La cle 'language' a ete ajoutee a config.yml (valeur par defaut : " + DEFAULT_LANGUAGE + ").");
                plugin.getLogger().info("Change la langue avec : /waystone setlang <fr|en>");
                if (hasLegacyMessagesBlock) {
                    plugin.getLogger().info("Note : l'ancien bloc 'messages:' de ton config.yml n'est plus utilise "
                            + "(les textes du plugin sont desormais integres au jar). "
                            + "Tu peux le supprimer manuellement si tu le souhaites, il est ignore par le plugin.");
                }
                plugin.getLogger().info("=====================================================");
            } else if (hasLegacyMessagesBlock) {
                plugin.getLogger().info("Talvator : un ancien bloc 'messages:' est present dans config.yml "
                        + "mais n'est plus utilise depuis la v4 (ignore, aucune action requise).");
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Impossible de verifier/migrer config.yml : " + e.getMessage());
        }
    }

    private void writeLanguageKey(String language) {
        Path configPath = plugin.getDataFolder().toPath().resolve("config.yml");
        // Passes the key name and the full replacement line; where that line ends up in the file
        // is decided by ConfigLineWriter.
        ConfigLineWriter.setKey(
                configPath,
                plugin.getLogger(),
                "language",
                "language: " + language
        );
    }
}
