/*
 * Shows waystones as Dynmap markers in a non-persistent marker set, with a flag icon chosen by the
 * world's environment. enable finds Dynmap and gets or creates the set. It then registers for
 * waystone changes and pushes every waystone, so the markers are rebuilt each time it runs. Each
 * Marker object is kept by waystone id and deleted directly when its waystone changes or is
 * removed.
 */
package fr.talvator.plugin.integration;

import fr.talvator.plugin.TalvatorPlugin;
import fr.talvator.plugin.model.Waystone;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.dynmap.DynmapAPI;
import org.dynmap.markers.Marker;
import org.dynmap.markers.MarkerAPI;
import org.dynmap.markers.MarkerIcon;
import org.dynmap.markers.MarkerSet;

public class DynmapIntegration extends AbstractMapIntegration {

    private static final String MARKER_SET_ID = "talvator";
    private static final String MARKER_SET_LABEL = "Talvator";

    private MarkerAPI markerApi;
    private MarkerSet markerSet;
    private final Map<Integer, Marker> markersByWaystoneId = new HashMap<>();
    private boolean active = false;

    public DynmapIntegration(TalvatorPlugin plugin) {
        super(plugin);
    }

    @Override
    public void enable() {
        // If the integration is disabled in config, or Dynmap is absent or not enabled, no
        // listener is registered and nothing is logged.
        if (!plugin.getConfig().getBoolean("dynmap-enabled", true)) {
            return;
        }
        Plugin dynmapPlugin = Bukkit.getPluginManager().getPlugin("dynmap");
        if (dynmapPlugin == null || !dynmapPlugin.isEnabled()) {
            return;
        }
        try {
            // The Dynmap plugin instance itself implements DynmapAPI, so the cast yields the API.
            DynmapAPI api = (DynmapAPI) dynmapPlugin;
            markerApi = api.getMarkerAPI();
            if (markerApi == null) {
                plugin.getLogger().warning("Dynmap detecte mais son MarkerAPI n'est pas disponible, integration desactivee.");
                return;
            }

            markerSet = markerApi.getMarkerSet(MARKER_SET_ID);
            if (markerSet == null) {
                // The final false asks for a non-persistent set, so Dynmap does not save these
                // markers across restarts. An existing set with the same id is reused and
                // relabelled.
                markerSet = markerApi.createMarkerSet(MARKER_SET_ID, MARKER_SET_LABEL, null, false);
            } else {
                markerSet.setMarkerSetLabel(MARKER_SET_LABEL);
            }
            if (markerSet == null) {
                plugin.getLogger().warning("Impossible de creer la couche Dynmap pour Talvator, integration desactivee.");
                return;
            }

            // Set before resyncAll, because upsertMarker returns early while inactive.
            active = true;
            plugin.getWaystoneManager().addChangeListener(this);
            resyncAll();
            plugin.getLogger().info("Integration Dynmap activee (" + markersByWaystoneId.size() + " waystone(s) affichee(s)).");
        } catch (Throwable t) {
            // Any failure, including missing Dynmap classes, leaves the integration off, and later
            // upserts then return early.
            active = false;
            plugin.getLogger().warning("Integration Dynmap indisponible : " + t.getMessage());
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

        removeMarker(waystone);

        if (!waystone.isMapVisible()) {
            return;
        }

        World world = Bukkit.getWorld(waystone.getWorldName());
        if (world == null) {
            return;
        }

        String markerId = "waystone-" + waystone.getId();
        // The marker goes at the block's centre, one block up, and the final false makes it
        // non-persistent too.
        Marker marker = markerSet.createMarker(markerId,
                plainText(waystone.getName()),
                waystone.getWorldName(),
                waystone.getX() + 0.5,
                waystone.getY() + 1,
                waystone.getZ() + 0.5,
                iconFor(world.getEnvironment()),
                false);
        // When Dynmap does not create the marker, nothing is tracked and the waystone simply has
        // no marker.
        if (marker == null) {
            return;
        }
        // The plain name label is replaced by the escaped detail text with markup enabled, so the
        // <br/> tags render as line breaks.
        marker.setLabel(buildDetail(waystone, "<br/>"), true);
        markersByWaystoneId.put(waystone.getId(), marker);
    }

    @Override
    protected void removeMarker(Waystone waystone) {
        Marker existing = markersByWaystoneId.remove(waystone.getId());
        if (existing != null) {
            existing.deleteMarker();
        }
    }

    /**
     * The Nether gets the red flag, the End the purple flag, and every other environment the green
     * flag. If Dynmap has no icon with that id, its default icon is used.
     */
    private MarkerIcon iconFor(World.Environment environment) {
        String iconId;
        switch (environment) {
            case NETHER:
                iconId = "redflag";
                break;
            case THE_END:
                iconId = "purpleflag";
                break;
            default:
                iconId = "greenflag";
                break;
        }
        MarkerIcon icon = markerApi.getMarkerIcon(iconId);
        return icon != null ? icon : markerApi.getMarkerIcon("default");
    }
}
