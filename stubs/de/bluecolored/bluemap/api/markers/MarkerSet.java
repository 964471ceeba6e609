// Stand-in for the BlueMap plug-in's API (not served by any registry).
package de.bluecolored.bluemap.api.markers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only POIMarker values, unlike BlueMap's, which takes any Marker.
 */
public class MarkerSet {

    private final String label;
    private final Map<String, POIMarker> markers = new LinkedHashMap<>();

    public MarkerSet(String label) {
        this.label = label;
    }

    public void put(String key, POIMarker marker) {
        markers.put(key, marker);
    }

    public POIMarker remove(String key) {
        return markers.remove(key);
    }

    public Map<String, POIMarker> getMarkers() {
        return markers;
    }
}
