/*
 * Shows waystones as icon markers on the Squaremap web map, with one layer per world. enable
 * checks the config switch, registers three colored dot icons, marks the integration active,
 * subscribes to waystone changes and draws markers for the existing waystones. Once active,
 * upsertMarker removes a waystone's previous marker and then rebuilds it. The two id-keyed maps
 * remember each marker's key and world, so removeMarker can find the right layer later. Nothing is
 * drawn until enable has set the active flag.
 */
package fr.talvator.plugin.integration;

import fr.talvator.plugin.TalvatorPlugin;
import fr.talvator.plugin.model.Waystone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.World;

import xyz.jpenilla.squaremap.api.BukkitAdapter;
import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.MapWorld;
import xyz.jpenilla.squaremap.api.Point;
import xyz.jpenilla.squaremap.api.SimpleLayerProvider;
import xyz.jpenilla.squaremap.api.Squaremap;
import xyz.jpenilla.squaremap.api.SquaremapProvider;
import xyz.jpenilla.squaremap.api.marker.Marker;
import xyz.jpenilla.squaremap.api.marker.MarkerOptions;

public class SquaremapIntegration extends AbstractMapIntegration {

    private static final Key LAYER_KEY = Key.of("talvator");
    private static final String LAYER_LABEL = "Talvator";

    private static final Key ICON_OVERWORLD = Key.of("talvator_icon_overworld");
    private static final Key ICON_NETHER = Key.of("talvator_icon_nether");
    private static final Key ICON_END = Key.of("talvator_icon_end");

    /**
     * Set only after the icons are registered; while false, upsertMarker does nothing, so a
     * disabled or failed setup leaves the map untouched.
     */
    private boolean active = false;

    /**
     * Caches the layer created for each world, keyed by world name, so a world's layer registry
     * receives the layer only once.
     */
    private final Map<String, SimpleLayerProvider> layerByWorld = new HashMap<>();
    /**
     * Both maps are filled together in upsertMarker and emptied together in removeMarker; the
     * stored world name makes removal target the layer the marker was added to, not the waystone's
     * current world.
     */
    private final Map<Integer, Key> markerKeysByWaystoneId = new HashMap<>();
    private final Map<Integer, String> worldNameByWaystoneId = new HashMap<>();

    public SquaremapIntegration(TalvatorPlugin plugin) {
        super(plugin);
    }

    @Override
    public void enable() {
        // Defaults to enabled when the key is absent from config.
        if (!plugin.getConfig().getBoolean("squaremap-enabled", true)) {
            return;
        }
        try {
            Squaremap squaremap = SquaremapProvider.get();
            registerIcons(squaremap);
            active = true;

            plugin.getWaystoneManager().addChangeListener(this);
            resyncAll();

            // The count covers only waystones that actually got a marker, that is visible ones in
            // loaded worlds that Squaremap renders.
            plugin.getLogger().info("Integration Squaremap activee ("
                    + markerKeysByWaystoneId.size() + " waystone(s) affichee(s)).");
        } catch (IllegalStateException e) {
            // Squaremap non installe : silencieux, on s'abstient.
        } catch (Throwable t) {
            // Catching Throwable also covers errors that are not exceptions, such as linkage
            // errors from the Squaremap API classes.
            plugin.getLogger().warning("Integration Squaremap indisponible : " + t.getMessage());
        }
    }

    private void registerIcons(Squaremap squaremap) {
        registerIcon(squaremap, ICON_OVERWORLD, new Color(0x55, 0xff, 0x55));
        registerIcon(squaremap, ICON_NETHER, new Color(0xff, 0x55, 0x55));
        registerIcon(squaremap, ICON_END, new Color(0xaa, 0x55, 0xff));
    }

    private void registerIcon(Squaremap squaremap, Key key, Color color) {
        // Skips keys already registered, so running enable again does not register an icon twice.
        if (squaremap.iconRegistry().hasEntry(key)) {
            return;
        }
        // Draws a transparent 16x16 image with an antialiased dot inset by one pixel and a black
        // outline; 16 matches the marker size used in upsertMarker.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillOval(1, 1, 14, 14);
        g.setColor(Color.BLACK);
        g.drawOval(1, 1, 14, 14);
        g.dispose();
        squaremap.iconRegistry().register(key, image);
    }

    private void resyncAll() {
        for (Waystone waystone : plugin.getWaystoneManager().getAll()) {
            upsertMarker(waystone);
        }
    }

    private SimpleLayerProvider layerFor(MapWorld mapWorld, String worldName) {
        // Creates and registers the layer on first use for a world; every world's layer uses the
        // same LAYER_KEY within its own registry.
        return layerByWorld.computeIfAbsent(worldName, k -> {
            SimpleLayerProvider layer = SimpleLayerProvider.builder(LAYER_LABEL).build();
            mapWorld.layerRegistry().register(LAYER_KEY, layer);
            return layer;
        });
    }

    @Override
    protected void upsertMarker(Waystone waystone) {
        if (!active) {
            return;
        }
        // Clearing the old marker first means a hidden waystone, an unloaded world or a world
        // Squaremap does not render all end with no marker instead of a stale one.
        removeMarker(waystone);

        if (!waystone.isMapVisible()) {
            return;
        }
        World world = Bukkit.getWorld(waystone.getWorldName());
        if (world == null) {
            return;
        }

        Squaremap squaremap;
        try {
            squaremap = SquaremapProvider.get();
        } catch (IllegalStateException e) {
            return;
        }

        // Empty when Squaremap does not render this world.
        Optional<MapWorld> mapWorld = squaremap.getWorldIfEnabled(
                BukkitAdapter.worldIdentifier(world));
        if (mapWorld.isEmpty()) {
            return;
        }

        // Adding 0.5 puts the icon at the center of a block, e.g. block x=10, z=-4 becomes (10.5,
        // -3.5).
        Point point = Point.point(waystone.getX() + 0.5, waystone.getZ() + 0.5);
        Marker marker = Marker.icon(point, iconFor(world.getEnvironment()), 16);
        marker.markerOptions(MarkerOptions.builder()
                .hoverTooltip(plainText(waystone.getName()))
                .clickTooltip(buildDetail(waystone, "<br>")));

        // The key depends only on the waystone id, e.g. id 7 gives waystone_7, so a waystone keeps
        // the same key across upserts.
        Key markerKey = Key.of("waystone_" + waystone.getId());
        layerFor(mapWorld.get(), waystone.getWorldName()).addMarker(markerKey, marker);

        markerKeysByWaystoneId.put(waystone.getId(), markerKey);
        worldNameByWaystoneId.put(waystone.getId(), waystone.getWorldName());
    }

    @Override
    protected void removeMarker(Waystone waystone) {
        // Both entries are removed before the check, so a waystone with no marker leaves the maps
        // unchanged and returns quietly.
        Key markerKey = markerKeysByWaystoneId.remove(waystone.getId());
        String worldName = worldNameByWaystoneId.remove(waystone.getId());
        if (markerKey == null || worldName == null) {
            return;
        }
        SimpleLayerProvider layer = layerByWorld.get(worldName);
        if (layer != null) {
            layer.removeMarker(markerKey);
        }
    }

    private Key iconFor(World.Environment environment) {
        // Any environment other than nether and end, custom ones included, gets the green
        // overworld icon.
        return switch (environment) {
            case NETHER -> ICON_NETHER;
            case THE_END -> ICON_END;
            default -> ICON_OVERWORLD;
        };
    }
}
