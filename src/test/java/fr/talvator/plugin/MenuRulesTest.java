/*
 * Checks the waystone menus by typing console lines as the op player and reading the top
 * inventory's slots. It covers how category buttons are placed and paged in the world-select menu
 * and how the waystone list pages. It also covers how a category whose world is unloaded is shown
 * to ops and non-ops, and why a menu teleport is refused. The last test sends pets, a leashed
 * animal and the ridden vehicle along on a teleport, and checks the sounds and effects played in
 * both worlds.
 */
package fr.talvator.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.ConsoleWorld;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;

/** The menus: world-select and list paging, orphaned categories, teleport refusals, companions and effects. */
class MenuRulesTest extends ServerTestBase {

    /**
     * Each category cN gets a new world wN holding one waystone sN, created after moving the
     * player there.
     */
    private void addCategories(int from, int to) {
        for (int i = from; i <= to; i++) {
            // New worlds share the console's entity list so that entity lookups see everything.
            console.server.addWorld(new ConsoleWorld("w" + i, World.Environment.NORMAL, console.entities));
            run("/waystone createcategory c" + i + " w" + i, "goto w" + i + " 0 64 0", "/waystone create s" + i);
        }
    }

    /**
     * Gives null for an empty slot instead of failing on its missing meta.
     */
    private String name(int slot) {
        return slot(slot) == null ? null : meta(slot).getDisplayName();
    }

    @Test
    void worldSelectPagesAndCentresCategories() {
        // The arena category has no waystone, and with it only C1 and C2 appear below.
        run("/waystone createcategory arena arena");
        addCategories(1, 2);
        run("/waystone");
        // The display name is the key capitalised in aqua; two buttons sit at 30 and 32, either
        // side of the centre slot 31, in a 36-slot menu.
        assertEquals(List.of("\u00A7bC1", "\u00A7bC2"), List.of(name(30), name(32)));
        assertEquals(36, player.getOpenInventory().getTopInventory().getSize());
        // With seven shown categories, page one holds six: slots 29, 31 and 33, then 38, 40 and 42
        // a row lower.
        addCategories(3, 7);
        run("/waystone");
        for (int slot : new int[] {29, 31, 33, 38, 40, 42}) {
            assertEquals(Material.ENDER_PEARL, slot(slot).getType(), "slot " + slot);
        }
        // A next arrow appears at 53 only when a later page exists, and a back arrow at 45 only
        // past page one.
        assertEquals(Material.ARROW, slot(53).getType());
        assertNull(slot(45));
        run("click 53");
        // Page two holds C7 alone, centred at 31, with 30 left empty.
        assertEquals("\u00A7bC7", name(31));
        assertNull(slot(30));
        assertEquals(Material.ARROW, slot(45).getType());
        assertNull(slot(53));
        // The fixed overworld button at 11 stays on every page.
        assertEquals(Material.GRASS_BLOCK, slot(11).getType());
    }

    @Test
    void waystoneListPages() {
        // There are 45 waystones, one more than a list page's 44 slots (0 to 43); %02d keeps the
        // names in sorting order, so s44 lands alone on page two.
        for (int i = 0; i < 45; i++) {
            run(String.format("/waystone create s%02d", i));
        }
        run("/waystone", "click 11");
        assertEquals(List.of("\u00A76s00", "\u00A76s43"), List.of(name(0), name(43)));
        assertNull(slot(44));
        assertEquals(Material.ARROW, slot(53).getType());
        assertNull(slot(45));
        run("click 53");
        assertEquals("\u00A76s44", name(0));
        assertNull(slot(1));
        assertEquals(Material.ARROW, slot(45).getType());
        // Slot 48 goes back to world select; after reopening the list, slot 49 closes the menu.
        run("click 48");
        assertEquals(plugin.getRawMessage("world-select-title"), player.getOpenInventory().getTopInventory().getTitle());
        run("click 11", "click 49");
        assertNull(player.getOpenInventory());
    }

    @Test
    void unloadedCategoryWorldOnlyShownToAdmins() {
        run("/waystone createcategory arena arena", "goto arena 0 64 0", "/waystone create pit", "goto world 0 64 0");
        // The category's world is unloaded while its waystone remains.
        console.server.unloadWorld("arena", false);
        run("/waystone");
        // An op sees the orphaned category as a barrier in the centre slot.
        assertEquals(Material.BARRIER, slot(31).getType());
        run("deop", "/waystone");
        // A non-op gets the smaller 27-slot menu, so no category row is offered.
        assertEquals(27, player.getOpenInventory().getTopInventory().getSize());
    }

    @Test
    void menuTeleportRefusals() {
        // The player is still standing at the waystone, which gives "already here".
        run("/waystone create home", "/waystone", "click 11", "click 0");
        assertSaid("teleport-already-here");
        // The player moves 30 blocks away and takes a hit, so the combat tag of 10 seconds blocks
        // the teleport.
        run("goto world 30 64 30", "hit", "/waystone", "click 11", "click 0");
        assertSaid("teleport-combat-tagged", "seconds", "10");
        // Rejoining clears the tag, and deop makes the cooldown apply.
        run("rejoin", "deop", "/waystone", "click 11", "click 0");
        assertSaid("teleport-success", "name", "home");
        // Right after the first teleport, a second one is refused with 5 seconds left; X staying
        // 30 proves no move happened.
        run("goto world 30 64 0.5", "/waystone", "click 11", "click 0");
        assertSaid("teleport-cooldown", "seconds", "5");
        assertEquals(30.0, player.getLocation().getX());
        // As op the same teleport goes through at once, so ops skip the cooldown.
        run("op", "/waystone", "click 11", "click 0");
        assertSaid("teleport-success", "name", "home");
    }

    private Entity entity(String name) {
        return console.entities.stream().filter(e -> e.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void companionsAndVehicleComeAlongWithEffects() {
        // Puts a tamed wolf at x+1 and a leashed horse at z+1; the cow added next belongs to no
        // one.
        run("goto world_nether 10 70 10", "/waystone create hub", "goto world 0.5 64 0.5", "pet", "leash");
        console.entities.add(new Entity("Cow", new Location(console.server.getWorld("world"), 2.5, 64, 0.5)));
        // Riding puts the player in a boat; slot 13 is the nether category.
        run("ride", "/waystone", "click 13", "click 0");
        assertSaid("teleport-success", "name", "hub");
        World nether = console.server.getWorld("world_nether");
        for (String name : List.of("Wolf", "Horse")) {
            Location at = entity(name).getLocation();
            // Companions must land in the nether within 1.5 blocks of the waystone's block centre
            // (10.5, 10.5), at Y 70.
            assertTrue(at.getWorld() == nether && Math.hypot(at.getX() - 10.5, at.getZ() - 10.5) <= 1.5
                    && at.getY() == 70, name + " at " + at);
        }
        // The cow has no owner or leash and stays where it was.
        assertEquals("world 2.5 64.0 0.5", entity("Cow").getLocation().toString());
        assertNotNull(player.getVehicle());
        // The vehicle goes to the exact block centre, with the player still riding it.
        assertEquals("world_nether 10.5 70.0 10.5", player.getVehicle().getLocation().toString());
        // Both the world left and the world reached must record a sound and a SMOKE effect.
        for (String world : List.of("world", "world_nether")) {
            List<String> played = ((ConsoleWorld) console.server.getWorld(world)).getPlayed();
            assertTrue(played.stream().anyMatch(line -> line.startsWith("sound ")), world + " " + played);
            assertTrue(played.stream().anyMatch(line -> line.startsWith("effect SMOKE")), world + " " + played);
        }
    }
}
