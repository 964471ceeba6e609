// Stand-in for the squaremap plug-in (its API is the real squaremap-api): an icon registry and one map per world.
package console;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.World;
import xyz.jpenilla.squaremap.api.BukkitAdapter;
import xyz.jpenilla.squaremap.api.HtmlComponentSerializer;
import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.LayerProvider;
import xyz.jpenilla.squaremap.api.MapWorld;
import xyz.jpenilla.squaremap.api.Pair;
import xyz.jpenilla.squaremap.api.PlayerManager;
import xyz.jpenilla.squaremap.api.Registry;
import xyz.jpenilla.squaremap.api.Squaremap;
import xyz.jpenilla.squaremap.api.SquaremapProvider;
import xyz.jpenilla.squaremap.api.WorldIdentifier;

public final class SquaremapStandIn implements Squaremap {

    private final Map<WorldIdentifier, MapWorld> worlds = new LinkedHashMap<>();
    private final Registry<BufferedImage> icons = new SimpleRegistry<>();

    public SquaremapStandIn(Collection<World> enabledWorlds) {
        for (World world : enabledWorlds) {
            WorldIdentifier identifier = BukkitAdapter.worldIdentifier(world);
            worlds.put(identifier, new StandInMapWorld(identifier, new SimpleRegistry<>()));
        }
    }

    /** Registers this with SquaremapProvider, as the squaremap plug-in does when it enables. */
    public void register() throws ReflectiveOperationException {
        Method register = SquaremapProvider.class.getDeclaredMethod("register", Squaremap.class);
        register.setAccessible(true);
        register.invoke(null, this);
    }

    @Override
    public Collection<MapWorld> mapWorlds() {
        return worlds.values();
    }

    @Override
    public Optional<MapWorld> getWorldIfEnabled(WorldIdentifier identifier) {
        return Optional.ofNullable(worlds.get(identifier));
    }

    @Override
    public Registry<BufferedImage> iconRegistry() {
        return icons;
    }

    @Override
    public PlayerManager playerManager() {
        // Throws here, unlike squaremap, which returns its player manager.
        throw new UnsupportedOperationException("not part of the stand-in");
    }

    @Override
    public Path webDir() {
        // Throws here, unlike squaremap, which returns the path of its web directory.
        throw new UnsupportedOperationException("not part of the stand-in");
    }

    @Override
    public HtmlComponentSerializer htmlComponentSerializer() {
        // Throws here, unlike squaremap, which returns its HTML component serializer.
        throw new UnsupportedOperationException("not part of the stand-in");
    }

    record StandInMapWorld(WorldIdentifier identifier, Registry<LayerProvider> layerRegistry) implements MapWorld {
    }

    static final class SimpleRegistry<T> implements Registry<T> {

        private final Map<Key, T> entries = new LinkedHashMap<>();

        @Override
        public void register(Key key, T value) {
            if (entries.putIfAbsent(key, value) != null) {
                throw new IllegalArgumentException("Entry already registered for key " + key.getKey());
            }
        }

        @Override
        public void unregister(Key key) {
            if (entries.remove(key) == null) {
                throw new IllegalArgumentException("No entry registered for key " + key.getKey());
            }
        }

        @Override
        public boolean hasEntry(Key key) {
            return entries.containsKey(key);
        }

        @Override
        public T get(Key key) {
            T value = entries.get(key);
            if (value == null) {
                throw new IllegalArgumentException("No entry registered for key " + key.getKey());
            }
            return value;
        }

        @Override
        public Iterable<Pair<Key, T>> entries() {
            List<Pair<Key, T>> pairs = new ArrayList<>();
            entries.forEach((key, value) -> pairs.add(Pair.of(key, value)));
            return pairs;
        }
    }
}
