// Stand-in for the Dynmap plug-in's API (not served by any registry): a point marker.
package org.dynmap.markers;

public class Marker {

    private final MarkerSet set;
    private final String id;
    private String label;
    private boolean markup;
    private final String world;
    private final double x;
    private final double y;
    private final double z;
    private final MarkerIcon icon;

    Marker(MarkerSet set, String id, String label, String world, double x, double y, double z, MarkerIcon icon) {
        this.set = set;
        this.id = id;
        this.label = label;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.icon = icon;
    }

    public String getMarkerID() {
        return id;
    }

    public void setLabel(String label, boolean markup) {
        this.label = label;
        this.markup = markup;
    }

    public void deleteMarker() {
        set.remove(this);
    }

    @Override
    public String toString() {
        return id + " " + world + " " + x + " " + y + " " + z + " icon=" + (icon != null ? icon.getMarkerIconID() : null)
                + (markup ? " markup=" : " label=") + label;
    }
}
