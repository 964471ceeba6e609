// Stand-in for the BlueMap plug-in's API (not served by any registry): one map per world.
package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.World;

public class BlueMapAPI {

    private static final List<Consumer<BlueMapAPI>> ENABLE_CONSUMERS = new ArrayList<>();
    private static final List<Consumer<BlueMapAPI>> DISABLE_CONSUMERS = new ArrayList<>();
    private static BlueMapAPI instance;

    private final Map<String, BlueMapWorld> worlds = new LinkedHashMap<>();

    /** Called now when BlueMap is already enabled, and each time it enables. */
    public static void onEnable(Consumer<BlueMapAPI> consumer) {
        ENABLE_CONSUMERS.add(consumer);
        if (instance != null) {
            consumer.accept(instance);
        }
    }

    public static void onDisable(Consumer<BlueMapAPI> consumer) {
        DISABLE_CONSUMERS.add(consumer);
    }

    public static Optional<BlueMapAPI> getInstance() {
        return Optional.ofNullable(instance);
    }

    /** The host's BlueMap enabling: the API is there and every onEnable consumer is called. */
    public static void registerInstance(BlueMapAPI api) {
        instance = api;
        for (Consumer<BlueMapAPI> consumer : new ArrayList<>(ENABLE_CONSUMERS)) {
            consumer.accept(api);
        }
    }

    /** The host's shutdown: every onDisable consumer is called, then the plug-ins' consumers are gone with them. */
    public static void unregisterInstance() {
        if (instance != null) {
            for (Consumer<BlueMapAPI> consumer : new ArrayList<>(DISABLE_CONSUMERS)) {
                consumer.accept(instance);
            }
        }
        instance = null;
        ENABLE_CONSUMERS.clear();
        DISABLE_CONSUMERS.clear();
    }

    /**
     * Any World gets a one-map BlueMapWorld on first ask; BlueMap gives empty for worlds it has
     * not loaded.
     */
    public Optional<BlueMapWorld> getWorld(Object world) {
        if (!(world instanceof World)) {
            return Optional.empty();
        }
        String name = ((World) world).getName();
        return Optional.of(worlds.computeIfAbsent(name, BlueMapWorld::new));
    }

    public Collection<BlueMapWorld> getWorlds() {
        return worlds.values();
    }
}
