// Stand-in for the BlueMap plug-in's API (not served by any registry).
package de.bluecolored.bluemap.api;

import java.util.Collection;
import java.util.List;

public class BlueMapWorld {

    private final List<BlueMapMap> maps;

    public BlueMapWorld(String id) {
        this.maps = List.of(new BlueMapMap(id));
    }

    public Collection<BlueMapMap> getMaps() {
        return maps;
    }
}
