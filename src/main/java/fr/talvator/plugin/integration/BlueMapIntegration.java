/*
 * Shows waystones as point markers on BlueMap, in one marker set on every map of a waystone's
 * world. BlueMap's enable and disable callbacks toggle the active flag, and while it is off,
 * change events do nothing. Each enable pushes every waystone again. Markers are keyed by waystone
 * id, and the id-to-key map records which waystones currently have one.
 */
package fr.talvator.plugin.integration;

import com.flowpowered.math.vector.Vector3d;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.POIMarker;

import fr.talvator.plugin.TalvatorPlugin;
import fr.talvator.plugin.model.Waystone;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class BlueMapIntegration extends AbstractMapIntegration {

    private static final String MARKER_SET_ID = "talvator";
    private static final String MARKER_SET_LABEL = "Talvator";

    /**
     * Written from BlueMap's callbacks and read by every marker update; volatile makes the latest
     * value visible to any thread.
     */
    private volatile boolean active = false;
    private final Map<Integer, String> markerKeysByWaystoneId = new HashMap<>();

    public BlueMapIntegration(TalvatorPlugin plugin) {
        super(plugin);
    }

    @Override
    public void enable() {
        if (!plugin.getConfig().getBoolean("bluemap-enabled", true)) {
            return;
        }
        try {

            // This callback runs when BlueMap's API becomes available, which may be after this
            // method returns. The change listener is registered right away, and upserts before
            // then return early.
            BlueMapAPI.onEnable(api -> {
                active = true;
                resyncAll();
                plugin.getLogger().info("Integration BlueMap activee ("
                        + markerKeysByWaystoneId.size() + " waystone(s) affichee(s)).");
            });
            BlueMapAPI.onDisable(api -> active = false);
            plugin.getWaystoneManager().addChangeListener(this);
        } catch (Throwable t) {
            plugin.getLogger().warning("Integration BlueMap indisponible : " + t.getMessage());
        }
    }

    private void resyncAll() {
        for (Waystone waystone : plugin.getWaystoneManager().getAll()) {
            upsertMarker(waystone);
        }
    }

    @Override
    protected void upsertMarker(Waystone waystone) {
        if (!active) {
            return;
        }

        // Clearing first means a waystone turned invisible loses its marker, and an update
        // replaces the marker rather than adding a second one.
        removeMarker(waystone);

        if (!waystone.isMapVisible()) {
            return;
        }

        World world = Bukkit.getWorld(waystone.getWorldName());
        if (world == null) {
            return;
        }

        Optional<BlueMapAPI> apiOpt = BlueMapAPI.getInstance();
        if (!apiOpt.isPresent()) {
            return;
        }
        Optional<BlueMapWorld> bmWorld = apiOpt.get().getWorld(world);
        if (!bmWorld.isPresent()) {
            return;
        }

        String markerKey = "waystone-" + waystone.getId();
        // Centre of the block on X and Z and one block above it on Y: a waystone at 10, 64, -3
        // gets 10.5, 65, -2.5.
        Vector3d position = new Vector3d(waystone.getX() + 0.5, waystone.getY() + 1, waystone.getZ() + 0.5);
        POIMarker marker = new POIMarker(plainText(waystone.getName()), position);
        marker.setDetail(buildDetail(waystone, "<br>"));

        // The same marker object goes into the set of every map of that world, and a set is
        // created on any map that lacks one.
        for (BlueMapMap map : bmWorld.get().getMaps()) {
            MarkerSet set = map.getMarkerSets().get(MARKER_SET_ID);
            if (set == null) {
                set = new MarkerSet(MARKER_SET_LABEL);
                map.getMarkerSets().put(MARKER_SET_ID, set);
            }
            set.put(markerKey, marker);
        }

        // The key is recorded only once the marker is placed, so removeMarker skips ids that never
        // got one.
        markerKeysByWaystoneId.put(waystone.getId(), markerKey);
    }

    @Override
    protected void removeMarker(Waystone waystone) {
        // The tracking entry is dropped first, even when inactive or the world is not loaded. The
        // marker is removed from the maps only when both are available.
        String markerKey = markerKeysByWaystoneId.remove(waystone.getId());
        if (markerKey == null || !active) {
            return;
        }
        World world = Bukkit.getWorld(waystone.getWorldName());
        if (world == null) {
            return;
        }
        BlueMapAPI.getInstance().ifPresent(api -> api.getWorld(world).ifPresent(bmWorld -> {
            for (BlueMapMap map : bmWorld.getMaps()) {
                MarkerSet set = map.getMarkerSets().get(MARKER_SET_ID);
                if (set != null) {
                    set.remove(markerKey);
                }
            }
        }));
    }
}
