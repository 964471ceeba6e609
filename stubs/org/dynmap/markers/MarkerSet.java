// Stand-in for the Dynmap plug-in's API (not served by any registry): a layer of markers.
package org.dynmap.markers;

import java.util.LinkedHashMap;
import java.util.Map;

public class MarkerSet {

    private final String id;
    private String label;
    private final Map<String, Marker> markers = new LinkedHashMap<>();

    public MarkerSet(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getMarkerSetID() {
        return id;
    }

    public void setMarkerSetLabel(String label) {
        this.label = label;
    }

    /** A new marker in this set; null when the id is taken, as Dynmap answers. */
    public Marker createMarker(String id, String label, String world, double x, double y, double z,
                               MarkerIcon icon, boolean persistent) {
        if (markers.containsKey(id)) {
            return null;
        }
        Marker marker = new Marker(this, id, label, world, x, y, z, icon);
        markers.put(id, marker);
        return marker;
    }

    public Map<String, Marker> getMarkers() {
        return markers;
    }

    void remove(Marker marker) {
        markers.remove(marker.getMarkerID());
    }
}
