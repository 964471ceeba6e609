/*
 * Handles clicks in the plugin's two menu inventories and performs the teleport they lead to. The
 * holder of the top inventory tells the menus apart. A WorldMenuHolder page maps slots to worlds
 * or categories and opens a waystone list. A WaystoneMenuHolder page maps slots straight to
 * waystones and calls teleport. The plugin's shared cooldown and last-damage maps are written
 * here: damage events feed one and quit events clear both. A teleport runs its checks, then moves
 * the player, any vehicle and nearby owned or leashed companions, and last plays effects.
 */
package fr.talvator.plugin.gui;

import fr.talvator.plugin.TalvatorPlugin;
import fr.talvator.plugin.model.Waystone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class WaystoneGUIListener implements Listener {

    private final TalvatorPlugin plugin;

    public WaystoneGUIListener(TalvatorPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Dropping both entries on quit keeps the maps to online players, so a player who rejoins
        // starts with no cooldown and no recorded damage.
        plugin.getTeleportCooldowns().remove(event.getPlayer().getUniqueId());
        plugin.getLastDamageTimestamps().remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerDamaged(EntityDamageEvent event) {
        // Only damage that goes through and does harm counts, so cancelled hits or hits reduced to
        // zero leave the last timestamp unchanged.
        if (event.isCancelled() || event.getFinalDamage() <= 0) {
            return;
        }
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getEntity();
        // Stores wall-clock milliseconds per player, and each new hit overwrites the previous
        // time.
        plugin.getLastDamageTimestamps().put(player.getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory topInventory = event.getView().getTopInventory();
        InventoryHolder holder = topInventory.getHolder();

        // Any other inventory is left untouched, because the holder type is the only thing that
        // marks a plugin menu.
        if (!(holder instanceof WorldMenuHolder) && !(holder instanceof WaystoneMenuHolder)) {
            return;
        }

        // This is cancelled before the clicked-inventory check, so clicks in the player's own
        // inventory while a menu is open, such as shift-clicks, also cannot move items in or out.
        event.setCancelled(true);

        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(topInventory)) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        int slot = event.getSlot();

        if (holder instanceof WorldMenuHolder) {
            WorldMenuHolder worldHolder = (WorldMenuHolder) holder;

            // Fixed control slots are tested before the slot maps, so a control slot wins even if
            // a map entry uses the same index.
            if (slot == WaystoneGUI.SLOT_DISCORD) {
                sendDiscordLink(player);
                return;
            }

            if (slot == WaystoneGUI.SLOT_WORLD_PREV_PAGE) {
                WaystoneGUI.openWorldSelect(plugin, player, worldHolder.getPage() - 1);
                return;
            }
            if (slot == WaystoneGUI.SLOT_WORLD_NEXT_PAGE) {
                WaystoneGUI.openWorldSelect(plugin, player, worldHolder.getPage() + 1);
                return;
            }

            // A category mapping takes precedence over an environment mapping on the same slot,
            // and an unmapped slot gets null from both, so the click does nothing.
            String categoryKey = worldHolder.getCategoryKeyForSlot(slot);
            if (categoryKey != null) {
                // Lists opened from the world menu always start at page 0.
                WaystoneGUI.openWaystoneListForCategory(plugin, player, categoryKey, 0);
                return;
            }

            World.Environment environment = worldHolder.getEnvironmentForSlot(slot);
            if (environment == null) {
                return;
            }
            WaystoneGUI.openWaystoneList(plugin, player, environment, 0);
            return;
        }

        WaystoneMenuHolder menuHolder = (WaystoneMenuHolder) holder;

        if (slot == WaystoneGUI.SLOT_CLOSE) {
            player.closeInventory();
            return;
        }
        if (slot == WaystoneGUI.SLOT_BACK) {
            // Uses the openWorldSelect overload that takes no page.
            WaystoneGUI.openWorldSelect(plugin, player);
            return;
        }

        if (slot == WaystoneGUI.SLOT_PREV_PAGE) {
            reopenList(player, menuHolder, menuHolder.getPage() - 1);
            return;
        }
        if (slot == WaystoneGUI.SLOT_NEXT_PAGE) {
            reopenList(player, menuHolder, menuHolder.getPage() + 1);
            return;
        }

        // Waystone items sit in slots 0 to size-1 of the list page, so the clicked slot is used
        // directly as the index. With 5 waystones, slot 4 picks the fifth and slot 5 is ignored.
        List<Waystone> pageContent = menuHolder.getPageContent();
        if (slot < 0 || slot >= pageContent.size()) {
            return;
        }
        teleport(player, pageContent.get(slot));
    }

    /**
     * Reopens the same kind of list the holder came from: a non-null category key means a category
     * list, otherwise the environment list.
     */
    private void reopenList(Player player, WaystoneMenuHolder menuHolder, int page) {
        if (menuHolder.getCategoryKey() != null) {
            WaystoneGUI.openWaystoneListForCategory(plugin, player, menuHolder.getCategoryKey(), page);
        } else {
            WaystoneGUI.openWaystoneList(plugin, player, menuHolder.getEnvironment(), page);
        }
    }

    private void sendDiscordLink(Player player) {
        String url = plugin.getDiscordUrl();
        // Nothing happens, and the menu stays open, when no link is configured or the link is
        // blank.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        player.closeInventory();
        TextComponent message = new TextComponent(plugin.getRawMessage("discord-chat-message"));
        // The text comes from the plugin's messages, and clicking it opens the configured URL in
        // the player's client.
        message.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        player.spigot().sendMessage(message);
    }

    private void teleport(Player player, Waystone waystone) {
        Location destination = waystone.getTeleportLocation();
        // Checks run in this order: missing destination, already standing on the waystone, combat
        // tag, then cooldown. The first two close the menu and the last two leave it open.
        if (destination == null || destination.getWorld() == null) {
            plugin.sendMessage(player, "waystone-not-found");
            player.closeInventory();
            return;
        }

        if (waystone.isSameBlock(player.getLocation())) {
            plugin.sendMessage(player, "teleport-already-here");
            player.closeInventory();
            return;
        }

        if (plugin.isCombatTagged(player)) {
            plugin.sendMessage(player, "teleport-combat-tagged", "seconds",
                    String.valueOf(plugin.getCombatTagSecondsRemaining(player)));
            return;
        }

        int cooldownSeconds = plugin.getCooldownSeconds();
        // Holders of talvator.admin skip the cooldown entirely, and so does everyone when the
        // cooldown is zero or less; no entry is written for them.
        if (cooldownSeconds > 0 && !player.hasPermission("talvator.admin")) {
            Map<UUID, Long> cooldowns = plugin.getTeleportCooldowns();
            long now = System.currentTimeMillis();
            Long nextAllowed = cooldowns.get(player.getUniqueId());
            if (nextAllowed != null && now < nextAllowed) {
                // Rounds the wait up to whole seconds. 1500 ms left gives (1500 + 999) / 1000 = 2
                // and 1000 ms gives 1, so a blocked player is never told 0.
                long remaining = (nextAllowed - now + 999) / 1000;
                plugin.sendMessage(player, "teleport-cooldown", "seconds", String.valueOf(remaining));
                return;
            }
            // Stores the time the next teleport is allowed, not the time of this one, and it is
            // written before the teleport runs. The long literal keeps seconds times 1000 from
            // overflowing int.
            cooldowns.put(player.getUniqueId(), now + cooldownSeconds * 1000L);
        }

        // Departure point taken before the move, used for the companion search and the departure
        // effects.
        Location from = player.getLocation().clone();
        Entity vehicle = player.getVehicle();

        // Companions are gathered around the departure point before the player leaves, and a
        // radius of zero or less turns the feature off.
        List<Entity> companions = plugin.getPetTeleportRadius() > 0
                ? findNearbyCompanions(player, from)
                : Collections.emptyList();

        player.closeInventory();
        // The player is taken off the vehicle so each can be teleported on its own, and after both
        // arrive the player is seated again.
        if (vehicle != null) {
            vehicle.eject();
        }

        player.teleport(destination);
        plugin.sendMessage(player, "teleport-success", "name", waystone.getName());

        if (vehicle != null) {
            vehicle.teleport(destination);
            vehicle.addPassenger(player);
        }
        teleportCompanions(companions, destination);
        playTeleportEffects(player, from, destination);
    }

    /**
     * Collects entities in a cube of the configured radius around the departure point that are
     * tamed by or leashed to the player. It skips the player and the vehicle, which teleport moves
     * itself.
     */
    private List<Entity> findNearbyCompanions(Player player, Location from) {
        double radius = plugin.getPetTeleportRadius();
        List<Entity> companions = new ArrayList<>();
        for (Entity nearby : from.getWorld().getNearbyEntities(from, radius, radius, radius)) {
            if (nearby.equals(player) || nearby.equals(player.getVehicle())) {
                continue;
            }

            boolean ownedTameable = nearby instanceof Tameable && player.equals(((Tameable) nearby).getOwner());
            if (ownedTameable || isLeashedByPlayer(nearby, player)) {
                companions.add(nearby);
            }
        }
        return companions;
    }

    // Leash state is read reflectively so any entity type can be checked.
    private boolean isLeashedByPlayer(Entity nearby, Player player) {
        try {
            Object leashed = nearby.getClass().getMethod("isLeashed").invoke(nearby);
            if (!(leashed instanceof Boolean) || !((Boolean) leashed)) {
                return false;
            }
            Object holder = nearby.getClass().getMethod("getLeashHolder").invoke(nearby);
            return player.equals(holder);
        } catch (Throwable ignored) {
            // Any failure, including an entity type without these methods, counts as not leashed.
            return false;
        }
    }

    private void teleportCompanions(List<Entity> companions, Location destination) {
        for (Entity companion : companions) {

            // Math.random() is in [0, 1), so each offset falls in [-1, 1); a value of 0.8 gives
            // 0.6 blocks. Companions land spread around the destination at its height rather than
            // stacked on the player.
            double offsetX = (Math.random() - 0.5) * 2.0;
            double offsetZ = (Math.random() - 0.5) * 2.0;
            Location companionDestination = destination.clone().add(offsetX, 0, offsetZ);
            companion.teleport(companionDestination);
        }
    }

    private void playTeleportEffects(Player player, Location from, Location to) {
        // When effects are turned off nothing is played, and the null checks let either end be
        // skipped on its own.
        if (!plugin.areEffectsEnabled()) {
            return;
        }
        if (from != null && from.getWorld() != null) {
            // The same sound and smoke play at both ends of the trip.
            from.getWorld().playSound(from, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
            from.getWorld().playEffect(from, Effect.SMOKE, 4);
        }
        if (to != null && to.getWorld() != null) {
            to.getWorld().playSound(to, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
            to.getWorld().playEffect(to, Effect.SMOKE, 4);
        }
    }
}
