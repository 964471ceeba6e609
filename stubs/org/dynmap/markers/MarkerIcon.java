// Stand-in for the Dynmap plug-in's API (not served by any registry).
package org.dynmap.markers;

public class MarkerIcon {

    private final String id;

    public MarkerIcon(String id) {
        this.id = id;
    }

    public String getMarkerIconID() {
        return id;
    }
}
