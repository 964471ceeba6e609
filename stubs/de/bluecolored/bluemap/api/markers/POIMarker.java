// Stand-in for the BlueMap plug-in's API (not served by any registry): a point of interest.
package de.bluecolored.bluemap.api.markers;

import com.flowpowered.math.vector.Vector3d;

public class POIMarker {

    private final String label;
    private final Vector3d position;
    private String detail;

    public POIMarker(String label, Vector3d position) {
        this.label = label;
        this.position = position;
        this.detail = label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return label + " " + position + " detail=" + detail;
    }
}
