// Stand-in for the host: a loaded world of the console server; keeps the sounds and effects played in it.
package console;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.kyori.adventure.key.Key;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public final class ConsoleWorld implements World {

    private final String name;
    private final Environment environment;
    private final List<Entity> entities;
    private final List<String> played = new ArrayList<>();

    public ConsoleWorld(String name, Environment environment, List<Entity> entities) {
        this.name = name;
        this.environment = environment;
        this.entities = entities;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Key key() {
        return Key.key(Key.MINECRAFT_NAMESPACE, name.toLowerCase());
    }

    /** The entities of this world within x, y and z blocks of the location. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (at.getWorld() == this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    /**
     * These only record a line; a real world sends sounds and effects to nearby players.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        played.add("sound " + sound + " at " + location);
    }

    @Override
    public void playEffect(Location location, Effect effect, int data) {
        played.add("effect " + effect + " at " + location);
    }

    /** Every sound and effect played in this world so far. */
    public List<String> getPlayed() {
        return played;
    }
}
