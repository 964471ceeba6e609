package fr.talvator.plugin.gui;

import fr.talvator.plugin.TalvatorPlugin;
import fr.talvator.plugin.integration.CustomItemResolver;
import fr.talvator.plugin.model.Waystone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the waystone selection inventories.
 *
 * <p>The initial screen lets the player choose a dimension: the three vanilla
 * dimensions, then — when custom categories are configured — one icon per
 * category. Worlds mapped to a custom category are NOT counted in the vanilla
 * dimension entries; their waystones only appear inside their own category.
 * Clicking a dimension opens the (paginated) list of waystones for that
 * dimension; a dedicated list shows the waystones of a single custom category.
 *
 * <p>The world-select screen is paginated when there are many custom categories:
 * the three fixed vanilla dimensions stay on every page, only the dynamic custom
 * category icons span several pages, and prev/next navigation appears only when
 * the custom categories exceed one page.
 */
public final class WaystoneGUI {

    /** Fixed slot of the server info item at the top of the world-select screen. */
    public static final int SLOT_INFO = 0;
    /** Fixed slot of the Discord icon at the top right of the world-select screen. */
    public static final int SLOT_DISCORD = 8;
    /** Fixed slots of the three vanilla dimension icons on the select screen. */
    public static final int SLOT_OVERWORLD = 11;
    public static final int SLOT_NETHER = 13;
    public static final int SLOT_END = 15;

    /** First row start slot of the dynamic dimension icons. */
    private static final int CUSTOM_CATEGORIES_ROW_START = 27;
    /** Number of custom category icons per row. */
    private static final int CUSTOM_CATEGORIES_PER_ROW = 3;
    /** Custom category display area: 2 rows x 3 columns = 6 categories per page. */
    private static final int CUSTOM_CATEGORIES_ROWS_PER_PAGE = 2;
    private static final int CUSTOM_CATEGORIES_PER_PAGE =
            CUSTOM_CATEGORIES_ROWS_PER_PAGE * CUSTOM_CATEGORIES_PER_ROW;

    /** Navigation slots on the world-select screen (bottom row, only when paginating). */
    public static final int SLOT_WORLD_PREV_PAGE = 45;
    public static final int SLOT_WORLD_NEXT_PAGE = 53;

    /** Number of waystone icons per page. */
    public static final int WAYSTONES_PER_PAGE = 44;

    /** Fixed slots of the navigation items on the waystone list (bottom row). */
    public static final int SLOT_PREV_PAGE = 45;
    public static final int SLOT_BACK = 48;
    public static final int SLOT_CLOSE = 49;
    public static final int SLOT_NEXT_PAGE = 53;

    private WaystoneGUI() {
    }

    /**
     * Opens the dimension-selection menu for the given player (first page).
     *
     * <p>The three vanilla dimensions only count the waystones of worlds that are
     * not mapped to a custom category. When custom categories are configured,
     * their icons are dynamically appended, paginated six per page when
     * necessary; clicking one opens that category's waystone list. Navigation is
     * injected on the bottom row only when additional pages are needed.
     */
    public static void openWorldSelect(TalvatorPlugin plugin, Player player) {
        openWorldSelect(plugin, player, 0);
    }

    /**
     * Opens the dimension-selection menu at the requested page (0-indexed).
     * Every page shows the three fixed vanilla dimensions plus its slice of
     * dynamic category icons.
     */
    public static void openWorldSelect(TalvatorPlugin plugin, Player player, int page) {
        boolean isAdmin = player.hasPermission("talvator.admin");

        // Worlds mapped to a custom category key. Built once and
        // excluded from the vanilla dimension counts.
        Set<String> customMappedWorlds = new HashSet<>();
        for (String key : plugin.getCustomCategoryManager().getAllKeys()) {
            customMappedWorlds.add(plugin.getCustomCategoryManager().getWorldForKey(key));
        }

        // Build the list of renderable custom categories (orphaned ones are kept
        // as placeholders / hidden depending on rights — see buildCategoryEntries).
        List<CategoryEntry> entries = buildCategoryEntries(plugin, isAdmin);
        // Never below 1, so a server with no custom categories still gets one page. For example, 7
        // entries give ceil(7/6) = 2 pages.
        int totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) CUSTOM_CATEGORIES_PER_PAGE));
        // Out-of-range requests are clamped to the first or last page, for example a page number
        // that no longer exists because categories were removed.
        if (page < 0) {
            page = 0;
        }
        if (page >= totalPages) {
            page = totalPages - 1;
        }

        // Slice the categories for this page and lay them out (max 6 per page).
        int fromIndex = page * CUSTOM_CATEGORIES_PER_PAGE;
        int toIndex = Math.min(fromIndex + CUSTOM_CATEGORIES_PER_PAGE, entries.size());
        // An empty page (no categories) skips subList and lays out nothing in the dynamic area.
        List<CategoryEntry> pageEntries = fromIndex < toIndex
                ? entries.subList(fromIndex, toIndex)
                : Collections.<CategoryEntry>emptyList();
        // Row count for this page only. For example, 4 entries give ceil(4/3) = 2 rows, so the
        // size is 27 + 2*9 = 45. With no entries the screen stays at 27 slots.
        int dynamicRowsNeeded = pageEntries.isEmpty()
                ? 0
                : (int) Math.ceil(pageEntries.size() / (double) CUSTOM_CATEGORIES_PER_ROW);
        int size = CUSTOM_CATEGORIES_ROW_START + dynamicRowsNeeded * 9;
        // Use the full 54 slots when several world-select pages exist so the
        // bottom row is free for navigation; never exceed the 54-slot cap.
        if (totalPages > 1) {
            // Paging needs the bottom row (slots 45 and 53), which exists only in a 54-slot
            // inventory.
            size = 54;
        }
        size = Math.min(54, size);
        // Always a multiple of 9 (safety for odd values).
        size = ((size + 8) / 9) * 9;

        // Map standard slots to their environment.
        Map<Integer, World.Environment> slotEnvironments = new HashMap<Integer, World.Environment>();
        slotEnvironments.put(SLOT_OVERWORLD, World.Environment.NORMAL);
        slotEnvironments.put(SLOT_NETHER, World.Environment.NETHER);
        slotEnvironments.put(SLOT_END, World.Environment.THE_END);
        // Dynamic slot -> category key mapping (only for categories with a loaded world).
        Map<Integer, String> slotCategoryKeys = new HashMap<Integer, String>();
        for (int i = 0; i < pageEntries.size(); i++) {
            // The slot depends on how many entries this page holds, so a partial last page is
            // centered on its own count.
            int slot = slotForIndex(i, pageEntries.size());
            CategoryEntry entry = pageEntries.get(i);
            // Orphaned entries are left out of the map, so the holder has no category key for
            // their placeholder slots.
            if (entry.valid) {
                slotCategoryKeys.put(slot, entry.key);
            }
        }

        // The holder keeps the page and page count along with the slot mappings for this screen.
        WorldMenuHolder holder = new WorldMenuHolder(slotEnvironments, slotCategoryKeys, page, totalPages);
        String title = plugin.getRawMessage("world-select-title");
        if (totalPages > 1) {
            // Pages are 0-indexed internally and shown 1-based. The suffix appears only when there
            // is more than one page.
            title = title + ChatColor.DARK_GRAY + " (" + (page + 1) + "/" + totalPages + ")";
        }
        Inventory inventory = plugin.getServer().createInventory(holder, size, title);
        holder.setInventory(inventory);

        // Waystones in worlds mapped to a custom category are excluded here, so each waystone is
        // counted under exactly one icon.
        int overworldCount = plugin.getWaystoneManager()
                .countByEnvironment(World.Environment.NORMAL, customMappedWorlds);
        int netherCount = plugin.getWaystoneManager()
                .countByEnvironment(World.Environment.NETHER, customMappedWorlds);
        int endCount = plugin.getWaystoneManager()
                .countByEnvironment(World.Environment.THE_END, customMappedWorlds);

        inventory.setItem(SLOT_OVERWORLD, buildCategoryIcon(plugin,
                resolveCategoryIconItem(plugin, "overworld", Material.GRASS_BLOCK),
                plugin.getCategoryDisplayName("overworld", "category-overworld"),
                overworldCount,
                plugin.getCategoryNameManager().getCustomDescription("overworld"),
                false));
        inventory.setItem(SLOT_NETHER, buildCategoryIcon(plugin,
                resolveCategoryIconItem(plugin, "nether", Material.NETHERRACK),
                plugin.getCategoryDisplayName("nether", "category-nether"),
                netherCount,
                plugin.getCategoryNameManager().getCustomDescription("nether"),
                false));
        inventory.setItem(SLOT_END, buildCategoryIcon(plugin,
                resolveCategoryIconItem(plugin, "end", Material.END_STONE),
                plugin.getCategoryDisplayName("end", "category-end"),
                endCount,
                plugin.getCategoryNameManager().getCustomDescription("end"),
                false));

        // Server info item at the top left of the screen (always present).
        inventory.setItem(SLOT_INFO, buildInfoIcon(plugin));

        // Discord icon at the top right when a server Discord link is configured.
        if (plugin.getDiscordUrl() != null && !plugin.getDiscordUrl().trim().isEmpty()) {
            inventory.setItem(SLOT_DISCORD, buildDiscordIcon(plugin));
        }

        // Only custom category icons use the configured glint. The vanilla dimension icons above
        // always pass false.
        boolean glint = plugin.isCategoryGlintEnabled();
        for (int i = 0; i < pageEntries.size(); i++) {
            int slot = slotForIndex(i, pageEntries.size());
            CategoryEntry entry = pageEntries.get(i);
            if (entry.valid) {
                // Custom category icon stored in the config (material or custom item).
                ItemStack baseItem = resolveCategoryIconItem(plugin, entry.key, Material.ENDER_PEARL);
                // Resolve the custom display name (can be null if not configured).
                String name = plugin.getCategoryNameManager().getCustomName(entry.key);
                // With no configured name, the raw key is shown with its first letter upper-cased
                // in aqua.
                if (name == null) {
                    // Fallback: color the default capitalized name.
                    name = ChatColor.AQUA + capitalize(entry.key);
                } else {
                    // Translate the configured display name's color codes.
                    name = plugin.color(name);
                }
                // Optional description from the configuration file. Multi-line
                // descriptions can be stored inline with '|' separators.
                String description = plugin.getCategoryNameManager().getCustomDescription(entry.key);
                inventory.setItem(slot, buildCategoryIcon(plugin, baseItem, name, entry.waystoneCount, description, glint));
            } else {
                // Orphaned category (mapped world unloaded): only an admin sees it.
                // Shown as a placeholder; the holder carries no key for its slot.
                inventory.setItem(slot, buildOrphanedCategoryIcon(plugin, entry.key, entry.worldName));
            }
        }

        // Navigation items — bottom row, shown only when the
        // custom categories span multiple pages.
        if (totalPages > 1) {
            if (page > 0) {
                inventory.setItem(SLOT_WORLD_PREV_PAGE, buildNavItem(Material.ARROW,
                        plugin.getRawMessage("nav-prev-page")));
            }
            if (page < totalPages - 1) {
                inventory.setItem(SLOT_WORLD_NEXT_PAGE, buildNavItem(Material.ARROW,
                        plugin.getRawMessage("nav-next-page")));
            }
        }

        player.openInventory(inventory);
    }

    /** One renderable custom-category entry of the world-select screen. */
    private static final class CategoryEntry {
        final String key;
        final String worldName;
        final boolean valid;
        final int waystoneCount;

        CategoryEntry(String key, String worldName, boolean valid, int waystoneCount) {
            this.key = key;
            this.worldName = worldName;
            this.valid = valid;
            this.waystoneCount = waystoneCount;
        }
    }

    /**
     * Builds the renderable custom-category entries, sorted by key.
     *
     * <p>Categories without waystones are hidden. Orphaned categories (mapped
     * world not currently loaded) are shown to an admin as a non-teleporting
     * placeholder and hidden from everyone else.
     */
    private static List<CategoryEntry> buildCategoryEntries(TalvatorPlugin plugin, boolean isAdmin) {
        List<CategoryEntry> entries = new ArrayList<CategoryEntry>();
        List<String> keys = new ArrayList<String>(plugin.getCustomCategoryManager().getAllKeys());
        // Sorting by key keeps the category order, and thus the page each category lands on, the
        // same between openings.
        Collections.sort(keys);
        for (String key : keys) {
            String worldName = plugin.getCustomCategoryManager().getWorldForKey(key);
            int count = plugin.getWaystoneManager().countByWorld(worldName);
            // Hide empty categories: nothing to discover or teleport to.
            if (count <= 0) {
                continue;
            }
            // Bukkit.getWorld returns null for a world that is not loaded, which makes the
            // category orphaned.
            boolean worldLoaded = Bukkit.getWorld(worldName) != null;
            if (!worldLoaded && !isAdmin) {
                continue; // hide (non-admin) orphaned category with waystones
            }
            // Only admins reach this line with an unloaded world, so invalid entries exist only on
            // an admin's screen.
            entries.add(new CategoryEntry(key, worldName, worldLoaded, count));
        }
        return entries;
    }

    /**
     * Builds the grid slot for the {@code index}-th category when {@code totalOnPage}
     * categories are displayed. Categories are laid out {@value #CUSTOM_CATEGORIES_PER_ROW}
     * per row starting at {@link #CUSTOM_CATEGORIES_ROW_START}; each row is centered
     * (1 item -> center, 2 items -> interleaved, 3 items -> side by side) so an
     * odd/even count never leaves a visually off-center gap.
     */
    private static int slotForIndex(int index, int totalOnPage) {
        // Example for 5 entries on a page: indices 0-2 fill row 0 with 3 items at slots 29, 31,
        // 33. Indices 3 and 4 fill row 1 (starting at 36) with 2 items at slots 39 and 41.
        int rowIndex = index / CUSTOM_CATEGORIES_PER_ROW;
        int posInRow = index % CUSTOM_CATEGORIES_PER_ROW;
        int itemsBeforeThisRow = rowIndex * CUSTOM_CATEGORIES_PER_ROW;
        // Only the last row can hold fewer than three items. Earlier rows always hold
        // CUSTOM_CATEGORIES_PER_ROW.
        int countInThisRow = Math.min(CUSTOM_CATEGORIES_PER_ROW, totalOnPage - itemsBeforeThisRow);
        int rowStart = CUSTOM_CATEGORIES_ROW_START + rowIndex * 9;
        return centeredSlot(rowStart, countInThisRow, posInRow);
    }

    /**
     * Returns the absolute slot for the {@code indexInRow}-th item of a row
     * holding {@code countInRow} items (1..3), centered in the 9-slot row.
     * <ul>
     *   <li>1 item: slot 4 (center)</li>
     *   <li>2 items: slots 3 and 5</li>
     *   <li>3 items: slots 2, 4, 6</li>
     * </ul>
     */
    private static int centeredSlot(int rowStart, int countInRow, int indexInRow) {
        // Items sit one slot apart (offset by 2), so neighbours never touch. For a count of 3,
        // indices 0-2 map to offsets 2, 4, 6.
        switch (countInRow) {
            case 1:
                return rowStart + 4;
            case 2:
                return rowStart + 3 + indexInRow * 2;
            // Any count other than 1 or 2 takes the three-item layout. slotForIndex never passes
            // more than 3.
            default:
                return rowStart + 2 + indexInRow * 2;
        }
    }

    /** Capitalizes the first character of the given string. */
    private static String capitalize(String s) {
        // Null and empty input are returned unchanged. Only the first character changes; the rest
        // keeps its case.
        if (s == null || s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Opens the waystone list for a specific vanilla dimension.
     */
    public static void openWaystoneList(TalvatorPlugin plugin, Player player,
                                        World.Environment environment, int page) {
        // Exclude custom-category worlds from the dimension listing.
        Set<String> customMappedWorlds = new HashSet<>();
        // The same exclusion as the world-select counts, so the listed waystones match the number
        // shown on the dimension icon.
        for (String key : plugin.getCustomCategoryManager().getAllKeys()) {
            customMappedWorlds.add(plugin.getCustomCategoryManager().getWorldForKey(key));
        }
        List<Waystone> all = plugin.getWaystoneManager().getAllSorted(environment, customMappedWorlds);
        openWaystoneListInternal(plugin, player, all, page, environment, null);
    }

    /**
     * Opens the waystone list for a specific custom category as a single
     * paginated list. The holder's key points at the category, while
     * {@code environment} is {@code null} (not a vanilla dimension).
     */
    public static void openWaystoneListForCategory(TalvatorPlugin plugin, Player player,
                                                   String categoryKey, int page) {
        String worldName = plugin.getCustomCategoryManager().getWorldForKey(categoryKey);
        // A null world means the key is no longer mapped. Falling back to the selection menu
        // avoids opening an empty list with no category behind it.
        if (worldName == null) {
            // Category key no longer exists: back to the selection menu.
            openWorldSelect(plugin, player);
            return;
        }
        List<Waystone> all = plugin.getWaystoneManager().getAllSortedByWorld(worldName);
        openWaystoneListInternal(plugin, player, all, page, null, categoryKey);
    }

    /**
     * Shared builder for the waystone list inventory.
     *
     * @param environment vanilla dimension, or {@code null} for a category list
     * @param categoryKey category key, or {@code null} for a dimension list
     */
    private static void openWaystoneListInternal(TalvatorPlugin plugin, Player player,
                                                 List<Waystone> all, int page,
                                                 World.Environment environment, String categoryKey) {
        // 44 icons fill slots 0-43, clear of the navigation row starting at 45. For example, 45
        // waystones give 2 pages, the second holding one icon.
        int totalPages = Math.max(1, (int) Math.ceil(all.size() / (double) WAYSTONES_PER_PAGE));
        if (page < 0) {
            page = 0;
        }
        if (page >= totalPages) {
            page = totalPages - 1;
        }

        int fromIndex = page * WAYSTONES_PER_PAGE;
        int toIndex = Math.min(fromIndex + WAYSTONES_PER_PAGE, all.size());
        List<Waystone> pageContent = (fromIndex < toIndex)
                ? new ArrayList<Waystone>(all.subList(fromIndex, toIndex))
                : Collections.<Waystone>emptyList();

        WaystoneMenuHolder holder = new WaystoneMenuHolder(pageContent, page, totalPages,
                environment, categoryKey);
        String base = plugin.getRawMessage("gui-title");
        // Unlike the world-select screen, the list title always shows the page counter, even for a
        // single page.
        String title = base + ChatColor.DARK_GRAY + " (" + (page + 1) + "/" + totalPages + ")";
        Inventory inventory = plugin.getServer().createInventory(holder, 54, title);
        holder.setInventory(inventory);

        for (int i = 0; i < pageContent.size(); i++) {
            // Icons go in list order from slot 0, so the slot index equals the position within
            // pageContent.
            inventory.setItem(i, buildWaystoneIcon(plugin, pageContent.get(i), environment));
        }

        if (page > 0) {
            inventory.setItem(SLOT_PREV_PAGE, buildNavItem(Material.ARROW,
                    plugin.getRawMessage("nav-prev-page")));
        }
        if (page < totalPages - 1) {
            inventory.setItem(SLOT_NEXT_PAGE, buildNavItem(Material.ARROW,
                    plugin.getRawMessage("nav-next-page")));
        }
        inventory.setItem(SLOT_BACK, buildNavItem(Material.OAK_SIGN,
                plugin.getRawMessage("nav-back-worlds")));
        inventory.setItem(SLOT_CLOSE, buildNavItem(Material.BARRIER,
                plugin.getRawMessage("nav-close")));

        // An empty dimension still opens the inventory so the back and close items are reachable.
        // The chat message explains the empty grid.
        if (all.isEmpty()) {
            player.sendMessage(plugin.getMessage("no-talvator"));
        }
        player.openInventory(inventory);
    }

    /**
     * Builds the icon for an orphaned custom category (mapped world unloaded):
     * a neutral barrier whose lore names the unavailable world.
     */
    private static ItemStack buildOrphanedCategoryIcon(TalvatorPlugin plugin, String key, String worldName) {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + capitalize(key));
        List<String> lore = new ArrayList<String>();
        lore.add(plugin.getRawMessage("category-world-unavailable", "world", worldName));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Builds the Discord icon (lectern) shown on the world-select screen when a
     * server Discord link is configured.
     */
    private static ItemStack buildDiscordIcon(TalvatorPlugin plugin) {
        ItemStack item = new ItemStack(Material.LECTERN);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getRawMessage("discord-icon-name"));
        List<String> lore = new ArrayList<String>();
        // The limit -1 keeps trailing empty strings, so "a|" yields two lore lines, the second
        // blank.
        for (String line : plugin.getRawMessage("discord-icon-lore").split("\\|", -1)) {
            lore.add(line);
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Resolves the icon item for a category: the configured custom icon when it is
     * a prefixed custom-item token or a valid material name, {@code defaultMaterial}
     * otherwise.
     */
    private static ItemStack resolveCategoryIconItem(TalvatorPlugin plugin, String category, Material defaultMaterial) {
        String custom = plugin.getCategoryNameManager().getCustomIcon(category);
        return resolveIconItem(custom, defaultMaterial);
    }

    /**
     * Safe {@link Material} lookup: a {@code null} or unresolved name falls back
     * to {@code defaultMaterial}.
     */
    private static Material safeMaterial(String materialName, Material defaultMaterial) {
        if (materialName == null) {
            return defaultMaterial;
        }
        // Unknown names give null and fall back to the default rather than failing the whole menu.
        Material m = Material.matchMaterial(materialName);
        return (m != null) ? m : defaultMaterial;
    }

    /**
     * Resolves a raw icon value into a display item. A value that
     * {@link CustomItemResolver} resolves yields a clone of that custom item.
     * Anything else is treated as a vanilla material name via {@link #safeMaterial},
     * falling back to {@code defaultMaterial}.
     */
    private static ItemStack resolveIconItem(String rawValue, Material defaultMaterial) {
        ItemStack custom = CustomItemResolver.resolvePrefixed(rawValue);
        if (custom != null) {
            // Callers set the name and lore on the returned stack, so they work on a copy and the
            // item returned by the resolver is not modified.
            return custom.clone();
        }
        return new ItemStack(safeMaterial(rawValue, defaultMaterial));
    }

    /**
     * Builds the server info item shown at slot {@value #SLOT_INFO} of the
     * world-select screen: the plugin version, credits and the update status.
     * When a newer release is available the item gets an enchantment glint.
     */
    private static ItemStack buildInfoIcon(TalvatorPlugin plugin) {
        String version = plugin.getDescription().getVersion();
        ItemStack item = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getRawMessage("info-name"));
        List<String> lore = new ArrayList<String>();
        lore.add(plugin.getRawMessage("info-version", "version", version));
        lore.add(""); // separator between version and the credits block
        lore.add(plugin.getRawMessage("info-credits"));
        // The update block wins over the up-to-date block. If the check has not succeeded or no
        // checker exists, neither status block is shown.
        if (plugin.getUpdateChecker() != null && plugin.getUpdateChecker().isUpdateAvailable()) {
            lore.add(""); // separator before the update block
            lore.add(plugin.getRawMessage("update-available", "version", plugin.getUpdateChecker().getLatestVersion()));
            meta.setEnchantmentGlintOverride(true);
        } else if (plugin.getUpdateChecker() != null && plugin.getUpdateChecker().hasCheckedSuccessfully()) {
            // The check ran but no newer release exists: confirm the version is current.
            lore.add(""); // separator before the up-to-date block
            lore.add(plugin.getRawMessage("up-to-date", "version", version));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Builds a category icon for the world-select screen.
     *
     * <p>{@code name} is the already-resolved display name (custom name or default,
     * already color-translated). {@code description}, when set, is stored in the
     * configuration file (optionally with {@code |} line separators) and is shown
     * above the "click" hint.
     */
    private static ItemStack buildCategoryIcon(TalvatorPlugin plugin, ItemStack baseItem, String name, int count, String description, boolean glint) {
        // Mutates and returns the given stack, so callers must pass a fresh item, as
        // resolveIconItem provides.
        ItemMeta meta = baseItem.getItemMeta();
        meta.setDisplayName(name);
        List<String> lore = new ArrayList<String>();
        lore.add(plugin.getRawMessage("category-teleport-count", "count", String.valueOf(count)));
        appendDescriptionLore(lore, plugin, description);
        lore.add("");
        lore.add(plugin.getRawMessage("category-click-list"));
        meta.setLore(lore);
        // When enabled, the icon gets the vanilla enchantment glint.
        if (glint) {
            meta.setEnchantmentGlintOverride(true);
        }
        baseItem.setItemMeta(meta);
        return baseItem;
    }

    /**
     * Appends a multi-line description as lore lines when set. The value is split
     * on {@code |} line separators and its {@code &} color codes are translated.
     * A blank (whitespace-only) or {@code null} description is a safe no-op: no
     * extra empty line is added.
     */
    private static void appendDescriptionLore(List<String> lore, TalvatorPlugin plugin, String description) {
        // Whitespace-only text is treated as unset, so no lone separator line is added above the
        // click hint.
        if (description == null || description.trim().isEmpty()) {
            return;
        }
        lore.add("");
        // The limit -1 keeps empty segments, so "a||b" produces a blank line between a and b.
        for (String line : description.split("\\|", -1)) {
            lore.add(plugin.color(line));
        }
    }

    /**
     * Builds a waystone icon (teleport info shown in lore). A stone with a custom
     * icon material renders that material instead of the default per-dimension glass.
     * Both the default and the custom icon receive a description line when set.
     */
    private static ItemStack buildWaystoneIcon(TalvatorPlugin plugin, Waystone waystone,
                                               World.Environment environment) {
        List<String> lore = new ArrayList<String>();
        lore.add(plugin.getRawMessage("waystone-info-world", "world", waystone.getWorldName()));
        lore.add(plugin.getRawMessage("waystone-info-coordinates", "coords",
                waystone.getX() + ", " + waystone.getY() + ", " + waystone.getZ()));
        // The creator line is omitted when no owner name is stored.
        if (waystone.getOwnerName() != null) {
            lore.add(plugin.getRawMessage("waystone-info-created-by", "owner", waystone.getOwnerName()));
        }
        appendDescriptionLore(lore, plugin, waystone.getDescription());
        lore.add("");
        lore.add(plugin.getRawMessage("waystone-click-teleport"));

        // Category lists pass a null environment and get a neutral light gray glass as the default
        // icon.
        Material defaultMaterial = (environment != null)
                ? glassMaterialForEnvironment(environment)
                : Material.LIGHT_GRAY_STAINED_GLASS;
        ItemStack item = resolveIconItem(waystone.getCustomIconMaterial(), defaultMaterial);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + waystone.getName());
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /** Glass accent material for a vanilla dimension. */
    private static Material glassMaterialForEnvironment(World.Environment environment) {
        switch (environment) {
            case NETHER:
                return Material.RED_STAINED_GLASS;
            case THE_END:
                return Material.PURPLE_STAINED_GLASS;
            case NORMAL:
            // Any environment other than NETHER and THE_END, including one added later, uses the
            // overworld lime glass.
            default:
                return Material.LIME_STAINED_GLASS;
        }
    }

    /**
     * Builds a navigation item (back, previous/next page, close). Used by both
     * the world-select screen and the waystone list.
     */
    private static ItemStack buildNavItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }
}
