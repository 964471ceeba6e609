/*
 * Data holder for one waystone: a fixed id, owner, world name and integer block position, plus a
 * mutable name, icon material name, description and map-visibility flag. The position is kept as a
 * world name and block coordinates rather than a Location, so a waystone can exist while its world
 * is unloaded; getTeleportLocation resolves the world on demand and isSameBlock compares against a
 * live Location.
 */
package fr.talvator.plugin.model;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Waystone {

    private final int id;
    private String name;
    private final String worldName;
    private final int x;
    private final int y;
    private final int z;
    private final UUID ownerUUID;
    private final String ownerName;
    /**
     * Material name such as "LODESTONE"; null until set, as is description.
     */
    private String customIconMaterial;
    private String description;
    /**
     * New waystones are shown on maps until setMapVisible(false).
     */
    private boolean mapVisible = true;

    public Waystone(int id, String name, String worldName, int x, int y, int z, UUID ownerUUID, String ownerName) {
        this.id = id;
        this.name = name;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.ownerUUID = ownerUUID;
        this.ownerName = ownerName;
    }

    /**
     * Centre of the waystone block, or {@code null} when its world is not loaded.
     */
    public Location getTeleportLocation() {
        World world = Bukkit.getWorld(worldName);
        // Adds 0.5 on x and z to centre on the block and leaves y unchanged: block 100, 50, -20
        // gives 100.5, 50.0, -19.5, as j06 expects.
        return world != null ? new Location(world, x + 0.5, y, z + 0.5) : null;
    }

    public boolean isSameBlock(Location location) {
        // Compares world name and block coordinates, so any point inside the block matches; a null
        // location or world gives false.
        return location != null && location.getWorld() != null
                && location.getWorld().getName().equals(worldName)
                && location.getBlockX() == x && location.getBlockY() == y && location.getBlockZ() == z;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorldName() {
        return worldName;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getCustomIconMaterial() {
        return customIconMaterial;
    }

    public void setCustomIconMaterial(String customIconMaterial) {
        this.customIconMaterial = customIconMaterial;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMapVisible() {
        return mapVisible;
    }

    public void setMapVisible(boolean mapVisible) {
        this.mapVisible = mapVisible;
    }
}
