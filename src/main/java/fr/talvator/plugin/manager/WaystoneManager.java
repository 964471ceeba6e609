/*
 * Keeps every waystone in memory, indexed by numeric id, by lowercased name and by world-and-block
 * position, and mirrors that state to talvator.yml in the plugin's data folder. The constructor
 * loads the file. Each mutating method updates the object and the indexes, rewrites the whole
 * file, then notifies the registered change listeners in registration order. Queries read only the
 * in-memory maps, and the environment queries also ask Bukkit whether the world is loaded. Ids
 * come from a counter that only grows in memory and is saved as next-id on each write.
 */
package fr.talvator.plugin.manager;

import fr.talvator.plugin.model.Waystone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Persists waystones in talvator.yml.
 * Structure:
 * <pre>
 * next-id: 4
 * talvator:
 *   1:
 *     name: home
 *     world: world
 *     x: 12
 *     y: 64
 *     z: -8
 *     owner-uuid: 550e8400-...
 *     owner-name: Alice
 *   2:
 *     ...
 * </pre>
 */
public class WaystoneManager {

    private final JavaPlugin plugin;
    private final File file;
    /**
     * Replaced wholesale by load and by every save; it is never edited in place.
     */
    private FileConfiguration data;

    // Primary index by ID
    private final Map<Integer, Waystone> waystones = new LinkedHashMap<Integer, Waystone>();

    // Secondary indexes
    private final Map<String, Waystone> byName = new HashMap<String, Waystone>();
    /**
     * Keys come from blockKey, so a lookup from a Location must reduce it to the same world name
     * and block coordinates.
     */
    private final Map<String, Waystone> byBlock = new HashMap<String, Waystone>();

    /**
     * Next id to hand out; it survives restarts through the next-id key.
     */
    private int nextId = 1;

    /**
     * Listeners run synchronously, in the order they were added, after the file has been written.
     */
    private final List<WaystoneChangeListener> changeListeners = new ArrayList<WaystoneChangeListener>();

    public void addChangeListener(WaystoneChangeListener listener) {
        changeListeners.add(listener);
    }

    public WaystoneManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "talvator.yml");
        // Loading in the constructor fills the manager before any query; listeners added later get
        // no events for loaded entries.
        load();
    }

    // ----------------------------------------------------------------
    // Loading / persistence
    // ----------------------------------------------------------------

    public void load() {
        // Clearing all three indexes first lets load act as a reload, so entries deleted from the
        // file also vanish from memory.
        waystones.clear();
        byName.clear();
        byBlock.clear();

        // An empty file is created on first run; if creation fails it is only logged and loading
        // goes on.
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Impossible de creer talvator.yml : " + e.getMessage());
            }
        }

        data = YamlConfiguration.loadConfiguration(file);

        // If next-id is absent, nextId keeps its current value, which is 1 on a fresh manager.
        if (data.contains("next-id")) {
            nextId = data.getInt("next-id", 1);
        }

        if (!data.contains("talvator")) {
            return;
        }

        // getKeys(false) yields only the direct children of talvator, that is the id keys, not the
        // nested fields.
        for (String key : data.getConfigurationSection("talvator").getKeys(false)) {
            String path = "talvator." + key;
            try {
                // A non-numeric key or a malformed owner UUID throws here or below, and the catch
                // logs and skips only that entry. A missing x, y or z reads as 0.
                int id = Integer.parseInt(key);
                String name = data.getString(path + ".name");
                String world = data.getString(path + ".world");
                int x = data.getInt(path + ".x");
                int y = data.getInt(path + ".y");
                int z = data.getInt(path + ".z");
                String ownerUuidStr = data.getString(path + ".owner-uuid");
                String ownerName = data.getString(path + ".owner-name");

                UUID ownerUUID = ownerUuidStr != null ? UUID.fromString(ownerUuidStr) : null;

                Waystone waystone = new Waystone(id, name, world, x, y, z, ownerUUID, ownerName);
                waystone.setCustomIconMaterial(data.getString(path + ".custom-icon", null));
                waystone.setDescription(data.getString(path + ".description", null));
                // Entries saved without map-visible load as visible.
                waystone.setMapVisible(data.getBoolean(path + ".map-visible", true));
                indexPut(waystone);
            } catch (Exception e) {
                plugin.getLogger().warning("Entree waystone invalide (" + key + ") ignoree : " + e.getMessage());
            }
        }
    }

    public void save() {
        // Rebuilding a fresh configuration from memory on each save drops removed waystones from
        // the file without an explicit delete. Null values, such as an absent description, leave
        // their key unwritten.
        data = new YamlConfiguration();
        data.set("next-id", nextId);

        for (Waystone w : waystones.values()) {
            String path = "talvator." + w.getId();
            data.set(path + ".name", w.getName());
            data.set(path + ".world", w.getWorldName());
            data.set(path + ".x", w.getX());
            data.set(path + ".y", w.getY());
            data.set(path + ".z", w.getZ());
            data.set(path + ".owner-uuid", w.getOwnerUUID() != null ? w.getOwnerUUID().toString() : null);
            data.set(path + ".owner-name", w.getOwnerName());
            data.set(path + ".custom-icon", w.getCustomIconMaterial());
            data.set(path + ".description", w.getDescription());
            data.set(path + ".map-visible", w.isMapVisible());
        }

        try {
            // A write failure is only logged; the in-memory change stays, and callers still notify
            // their listeners.
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Impossible de sauvegarder talvator.yml : " + e.getMessage());
        }
    }

    // ----------------------------------------------------------------
    // CRUD / cache
    // ----------------------------------------------------------------

    /**
     * Creates a waystone in memory and persists it.
     */
    public Waystone createWaystone(String name, Location loc, UUID ownerUUID, String ownerName) {
        // Post-increment: with nextId at 4, the new waystone gets id 4 and next-id is saved as 5.
        int id = nextId++;
        // Block coordinates are stored, so x 12.7 is recorded as 12; loc must have a world.
        Waystone waystone = new Waystone(id, name, loc.getWorld().getName(),
            loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(),
            ownerUUID, ownerName);
        // Indexing before save is required because save serializes only the id map.
        indexPut(waystone);
        save();
        for (WaystoneChangeListener listener : changeListeners) listener.onWaystoneCreated(waystone);
        return waystone;
    }

    public void removeWaystone(int id) {
        // This remove updates the id map; indexRemove handles only the name and block indexes.
        Waystone removed = waystones.remove(id);
        if (removed != null) indexRemove(removed);
        // The file is rewritten even when the id was unknown, but listeners hear only about an
        // actual removal.
        save();
        if (removed != null) {
            for (WaystoneChangeListener listener : changeListeners) listener.onWaystoneRemoved(removed);
        }
    }

    public void renameWaystone(Waystone waystone, String newName) {
        // The old name must be captured before setName so its stale key can be dropped and passed
        // to listeners. The block index stays as it is because the position does not change.
        String oldName = waystone.getName();
        byName.remove(oldName.toLowerCase());
        waystone.setName(newName);
        byName.put(newName.toLowerCase(), waystone);
        save();
        for (WaystoneChangeListener listener : changeListeners) listener.onWaystoneRenamed(waystone, oldName);
    }

    public void setMapVisible(Waystone waystone, boolean visible) {
        waystone.setMapVisible(visible);
        save();
        for (WaystoneChangeListener listener : changeListeners) listener.onWaystoneUpdated(waystone);
    }

    public void setDescription(Waystone waystone, String description) {
        waystone.setDescription(description);
        save();
        for (WaystoneChangeListener listener : changeListeners) listener.onWaystoneUpdated(waystone);
    }

    /**
     * Names are indexed lowercased, so "Home" and "home" share one key and the later one wins.
     */
    private void indexPut(Waystone w) {
        waystones.put(w.getId(), w);
        byName.put(w.getName().toLowerCase(), w);
        byBlock.put(blockKey(w.getWorldName(), w.getX(), w.getY(), w.getZ()), w);
    }

    private void indexRemove(Waystone w) {
        byName.remove(w.getName().toLowerCase());
        byBlock.remove(blockKey(w.getWorldName(), w.getX(), w.getY(), w.getZ()));
    }

    /**
     * Example: world "world" at 12, 64, -8 gives "world|12,64,-8".
     */
    private static String blockKey(String worldName, int x, int y, int z) {
        return worldName + "|" + x + "," + y + "," + z;
    }

    // ----------------------------------------------------------------
    // Queries
    // ----------------------------------------------------------------

    public Waystone getById(int id) {
        return waystones.get(id);
    }

    public Waystone getByBlock(Location loc) {
        // Returns null for a null location or one without a world instead of throwing.
        if (loc == null || loc.getWorld() == null) return null;
        return byBlock.get(blockKey(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
    }

    public Waystone getByName(String name) {
        if (name == null) return null;
        // Lowercasing here matches the lowercased keys written by indexPut and renameWaystone.
        return byName.get(name.toLowerCase());
    }

    public Collection<Waystone> getAll() {
        // A live view of the id map in insertion order, not a copy.
        return waystones.values();
    }

    /**
     * Returns all waystones sorted alphabetically.
     */
    public List<Waystone> getAllSorted() {
        // Sorts by name ignoring case into a new list; names equal ignoring case keep their id-map
        // order.
        return waystones.values().stream()
            .sorted((a, b) -> a.getName().compareToIgnoreCase(b.getName()))
            .collect(Collectors.toList());
    }

    /**
     * Checks whether a location contains a waystone block.
     */
    public boolean isWaystoneBlock(Location loc) {
        return getByBlock(loc) != null;
    }

    /**
     * Returns waystones belonging to the given environment, sorted alphabetically.
     */
    public List<Waystone> getAllSorted(World.Environment environment) {
        return getAllSorted(environment, Collections.emptySet());
    }

    /**
     * Counts the waystones belonging to the given environment.
     */
    public int countByEnvironment(World.Environment environment) {
        return countByEnvironment(environment, Collections.emptySet());
    }

    /**
     * Returns waystones belonging to the given environment, excluding the given custom mapped worlds,
     * sorted alphabetically.
     */
    public List<Waystone> getAllSorted(World.Environment environment, Set<String> customMappedWorlds) {
        // Waystones whose world is not loaded never match, since matchesEnvironment needs Bukkit
        // to return the world.
        return waystones.values().stream()
            .filter(w -> matchesEnvironment(w, environment) && !customMappedWorlds.contains(w.getWorldName()))
            .sorted((a, b) -> a.getName().compareToIgnoreCase(b.getName()))
            .collect(Collectors.toList());
    }

    /**
     * Counts waystones belonging to the environment, custom mapped worlds excluded.
     */
    public int countByEnvironment(World.Environment environment, Set<String> customMappedWorlds) {
        int count = 0;
        for (Waystone w : waystones.values()) {
            if (matchesEnvironment(w, environment) && !customMappedWorlds.contains(w.getWorldName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns waystones belonging to a given world name, sorted alphabetically.
     */
    public List<Waystone> getAllSortedByWorld(String worldName) {
        // Matches by exact world name and, unlike the environment queries, does not need the world
        // to be loaded.
        return waystones.values().stream()
            .filter(w -> w.getWorldName().equals(worldName))
            .sorted((a, b) -> a.getName().compareToIgnoreCase(b.getName()))
            .collect(Collectors.toList());
    }

    /**
     * Counts the waystones of a given world name.
     */
    public int countByWorld(String worldName) {
        int count = 0;
        for (Waystone w : waystones.values()) {
            if (w.getWorldName().equals(worldName)) count++;
        }
        return count;
    }

    /**
     * Checks whether a waystone's world is loaded and has the given environment type.
     */
    private boolean matchesEnvironment(Waystone w, World.Environment environment) {
        // Bukkit.getWorld returns null for a world that is not loaded, which gives false here.
        World world = Bukkit.getWorld(w.getWorldName());
        return world != null && world.getEnvironment() == environment;
    }
}
