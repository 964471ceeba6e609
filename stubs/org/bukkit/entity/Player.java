// Stand-in for the Paper API (not served by any registry): a player with chat, menus and permissions.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends Entity implements CommandSender {

    private final List<String> messages = new ArrayList<>();
    private final List<BaseComponent> components = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private boolean op;
    private InventoryView openView;
    private final Spigot spigot = new Spigot();

    public Player(String name, Location location) {
        super(name, location);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /** Every chat line received so far. */
    public List<String> getMessages() {
        return messages;
    }

    /** Every chat component (clickable text) received so far. */
    public List<BaseComponent> getComponents() {
        return components;
    }

    /** An op has every permission; others what was granted and what plugin.yml gives with default: true. */
    @Override
    public boolean hasPermission(String permission) {
        // An op passes any check here; in Bukkit a permission declared with default: false is not
        // given to ops.
        return op || permissions.contains(permission) || Bukkit.getPluginManager().isDefaultPermission(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, this);
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    /** The open menu, or null. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {

        public void sendMessage(BaseComponent... message) {
            components.addAll(List.of(message));
        }
    }
}
