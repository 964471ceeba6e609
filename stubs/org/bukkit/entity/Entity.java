// Stand-in for the Paper API (not served by any registry): an entity with a place, a vehicle and a leash.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity leashHolder;

    public Entity(String name, Location location) {
        this.name = name;
        this.location = location.clone();
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always succeeds here and keeps vehicle and passengers; on the server, an entity carrying
     * passengers fails to teleport, and a riding one is dismounted first.
     */
    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean addPassenger(Entity passenger) {
        passenger.vehicle = this;
        return passengers.add(passenger);
    }

    public boolean eject() {
        for (Entity passenger : passengers) {
            passenger.vehicle = null;
        }
        boolean hadPassengers = !passengers.isEmpty();
        passengers.clear();
        return hadPassengers;
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }

    public boolean setLeashHolder(Entity holder) {
        leashHolder = holder;
        return true;
    }
}
