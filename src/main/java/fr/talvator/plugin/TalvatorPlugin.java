/*
 * Plugin entry point: onEnable builds the language, waystone and category managers, wires one
 * object as both executor and tab completer of the waystone command, registers two listeners,
 * enables three map integrations and, when a URL is configured, starts a background update check.
 * Other classes read settings through typed getters over config.yml that fall back to defaults for
 * missing keys. Setting changes go through writeConfigLine, which edits a single line of the file
 * and reloads it, so getConfig reflects the change at once. Two in-memory maps keyed by player
 * UUID are shared by reference, and the last-damage map drives the combat tag check.
 */
package fr.talvator.plugin;

import fr.talvator.plugin.category.CategoryNameManager;
import fr.talvator.plugin.category.CustomCategoryManager;
import fr.talvator.plugin.command.WaystoneCommand;
import fr.talvator.plugin.gui.BstatsNoticeListener;
import fr.talvator.plugin.gui.WaystoneGUIListener;
import fr.talvator.plugin.integration.BlueMapIntegration;
import fr.talvator.plugin.integration.DynmapIntegration;
import fr.talvator.plugin.integration.SquaremapIntegration;
import fr.talvator.plugin.lang.LanguageManager;
import fr.talvator.plugin.manager.WaystoneManager;
import fr.talvator.plugin.update.UpdateChecker;
import fr.talvator.plugin.util.ConfigLineWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TalvatorPlugin extends JavaPlugin {

    private LanguageManager languageManager;
    private WaystoneManager waystoneManager;
    private CategoryNameManager categoryNameManager;
    private CustomCategoryManager customCategoryManager;
    private UpdateChecker updateChecker;

    /**
     * Shared mutable maps handed out by reference through their getters; they exist only in
     * memory, so a new plugin instance starts with both empty.
     */
    private final Map<UUID, Long> teleportCooldowns = new HashMap<UUID, Long>();
    private final Map<UUID, Long> lastDamageTimestamps = new HashMap<UUID, Long>();

    @Override
    public void onEnable() {
        // Runs first so config.yml exists on disk before any getter reads it or writeConfigLine
        // edits it in place.
        saveDefaultConfig();

        languageManager = new LanguageManager(this);
        // Initialised before the command and listeners are registered, so every message they
        // resolve goes through a loaded language.
        languageManager.initialize();

        waystoneManager = new WaystoneManager(this);
        categoryNameManager = new CategoryNameManager(this);
        customCategoryManager = new CustomCategoryManager(this);

        WaystoneCommand waystoneCommand = new WaystoneCommand(this);
        // The waystone command must be declared in the plugin description, because the result is
        // used without a null check.
        PluginCommand command = getCommand("waystone");
        command.setExecutor(waystoneCommand);
        // Executor and tab completer are the same object, which j01 asserts.
        command.setTabCompleter(waystoneCommand);

        getServer().getPluginManager().registerEvents(new WaystoneGUIListener(this), this);
        getServer().getPluginManager().registerEvents(new BstatsNoticeListener(this), this);

        new DynmapIntegration(this).enable();
        new BlueMapIntegration(this).enable();
        new SquaremapIntegration(this).enable();

        // The checker is created only for a non-blank URL; otherwise updateChecker stays null and
        // getUpdateChecker returns null.
        String updateUrl = getConfig().getString("update-check-url", "");
        if (updateUrl != null && !updateUrl.trim().isEmpty()) {
            updateChecker = new UpdateChecker(this, updateUrl.trim());
            updateChecker.start();
        }
    }

    // ----------------------------------------------------------------
    // Messages
    // ----------------------------------------------------------------

    public String getMessage(String key, String... placeholders) {
        return languageManager.getMessage(key, placeholders);
    }

    public String getRawMessage(String key, String... placeholders) {
        return languageManager.getRaw(key, placeholders);
    }

    public void sendMessage(Player player, String key, String... placeholders) {
        player.sendMessage(getMessage(key, placeholders));
    }

    public String color(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    public String getCategoryDisplayName(String category, String defaultMessageKey) {
        String customName = categoryNameManager.getCustomName(category);
        // A custom name wins and is colourised; otherwise the raw text of the default message key
        // is used. Empty custom names never reach here, since getCustomName turns them into null.
        return customName != null ? color(customName) : getRawMessage(defaultMessageKey);
    }

    // ----------------------------------------------------------------
    // Configuration (config.yml)
    // ----------------------------------------------------------------

    public void reloadPluginConfig() {
        reloadConfig();
        // The language is re-initialised after reloading so that a changed language setting in
        // config.yml takes effect.
        languageManager.initialize();
    }

    public int getCooldownSeconds() {
        return getConfig().getInt("teleport-cooldown", 0);
    }

    public double getPetTeleportRadius() {
        return getConfig().getDouble("pet-teleport-radius", 0);
    }

    public boolean areEffectsEnabled() {
        return getConfig().getBoolean("teleport-effects", true);
    }

    public String getDiscordUrl() {
        return getConfig().getString("discord-url", "");
    }

    public boolean isCommandEnabled(String name) {
        // Builds the key from the name, so "list" reads "list-command-enabled"; the default true
        // leaves commands on when the key is missing.
        return getConfig().getBoolean(name + "-command-enabled", true);
    }

    public void setCommandEnabled(String name, boolean enabled) {
        // Stored as plain text, e.g. "list-command-enabled: false", which j13 reads back from the
        // file.
        writeConfigLine(name + "-command-enabled", String.valueOf(enabled));
    }

    public boolean isCategoryGlintEnabled() {
        return getConfig().getBoolean("category-glint", false);
    }

    public void setCategoryGlintEnabled(boolean enabled) {
        writeConfigLine("category-glint", String.valueOf(enabled));
    }

    /** Reecrit une seule ligne top-level de config.yml puis recharge la configuration. */
    public void writeConfigLine(String key, String value) {
        // The value is written verbatim after "key: ", so callers must pass valid YAML such as an
        // inline map; reloadConfig afterwards makes the in-memory configuration match the file.
        ConfigLineWriter.setKey(getDataFolder().toPath().resolve("config.yml"), getLogger(), key, key + ": " + value);
        reloadConfig();
    }

    // ----------------------------------------------------------------
    // Cooldowns / combat tag
    // ----------------------------------------------------------------

    public Map<UUID, Long> getTeleportCooldowns() {
        return teleportCooldowns;
    }

    public Map<UUID, Long> getLastDamageTimestamps() {
        return lastDamageTimestamps;
    }

    public boolean isCombatTagged(Player player) {
        // Tagged while at least one rounded-up second remains.
        return getCombatTagSecondsRemaining(player) > 0;
    }

    public long getCombatTagSecondsRemaining(Player player) {
        Long lastDamage = lastDamageTimestamps.get(player.getUniqueId());
        if (lastDamage == null) {
            return 0;
        }
        // Remaining time is last damage plus combat-tag-seconds times 1000 minus now; with the
        // default of 0 seconds it is never positive, so nobody is tagged. The 1000L keeps the
        // product in long arithmetic.
        long remainingMillis = lastDamage + getConfig().getInt("combat-tag-seconds", 0) * 1000L - System.currentTimeMillis();
        // Rounds up to whole seconds: 9001 ms gives (9001 + 999) / 1000 = 10, and 1 ms gives 1.
        return remainingMillis > 0 ? (remainingMillis + 999) / 1000 : 0;
    }

    // ----------------------------------------------------------------
    // Managers
    // ----------------------------------------------------------------

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public WaystoneManager getWaystoneManager() {
        return waystoneManager;
    }

    public CategoryNameManager getCategoryNameManager() {
        return categoryNameManager;
    }

    public CustomCategoryManager getCustomCategoryManager() {
        return customCategoryManager;
    }

    public UpdateChecker getUpdateChecker() {
        // Null when no update-check-url is configured.
        return updateChecker;
    }
}
