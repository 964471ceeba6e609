// Stand-in for the Dynmap plug-in's API (not served by any registry): marker sets and icons.
package org.dynmap.markers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MarkerAPI {

    private final Map<String, MarkerSet> markerSets = new LinkedHashMap<>();
    private final Map<String, MarkerIcon> icons = new LinkedHashMap<>();

    public MarkerAPI() {
        // Only four built-in icons here; Dynmap has many more, so other built-in ids give null
        // only here.
        for (String id : new String[] {"default", "greenflag", "redflag", "purpleflag"}) {
            icons.put(id, new MarkerIcon(id));
        }
    }

    public MarkerSet getMarkerSet(String id) {
        return markerSets.get(id);
    }

    public Map<String, MarkerSet> getMarkerSets() {
        return markerSets;
    }

    public MarkerSet createMarkerSet(String id, String label, Set<MarkerIcon> icons, boolean persistent) {
        if (markerSets.containsKey(id)) {
            return null;
        }
        MarkerSet set = new MarkerSet(id, label);
        markerSets.put(id, set);
        return set;
    }

    public MarkerIcon getMarkerIcon(String id) {
        return icons.get(id);
    }
}
