// Stand-in for the Dynmap plug-in's API (not served by any registry).
package org.dynmap;

import org.dynmap.markers.MarkerAPI;

public interface DynmapAPI {

    MarkerAPI getMarkerAPI();
}
