// Stand-in for the Paper API (not served by any registry): an interface, as squaremap-api calls World.key().
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.key.Key;
import org.bukkit.entity.Entity;

public interface World {

    String getName();

    Environment getEnvironment();

    Key key();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playEffect(Location location, Effect effect, int data);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
