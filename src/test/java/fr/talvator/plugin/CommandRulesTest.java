/*
 * Tests the argument rules of /waystone: the @icon and #category tokens on create, each refusal
 * message, how a multi-word name is matched against existing waystones, and which worlds may back
 * a custom category. Refusals are checked by the message sent and by the waystone or category
 * state left unchanged afterwards.
 */
package fr.talvator.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talvator.plugin.manager.WaystoneManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

/** The rules of /waystone: token parsing, refusals, name matching and category worlds. */
class CommandRulesTest extends ServerTestBase {

    @Test
    void createStripsIconAndCategoryInEitherOrder() {
        // Both token orders must strip to the same name and icon; removing after each pass lets
        // the second pass reuse the name.
        for (String tokens : List.of("#overworld @diamond", "@diamond #overworld")) {
            run("/waystone create my home " + tokens);
            assertSaid("waystone-created", "name", "my home");
            assertEquals("DIAMOND", plugin.getWaystoneManager().getByName("my home").getCustomIconMaterial());
            run("/waystone remove my home");
        }
    }

    @Test
    void createRefusals() {
        run("/waystone create");
        assertSaid("usage-create");
        // Tokens alone leave no name, which is treated as a missing argument.
        run("/waystone create @diamond #overworld");
        assertSaid("usage-create");
        run("/waystone create x @cheese");
        assertSaid("icon-invalid");
        run("/waystone create x #nether");
        assertSaid("category-mismatch");
        run("/waystone create home", "/waystone create HOME");
        // Names clash regardless of case, and the message echoes the spelling just typed.
        assertSaid("waystone-name-taken", "name", "HOME");
        List<String> said = new ArrayList<>();
        // A minimal sender that is not a player; create dispatched from it must answer only with
        // use-ingame.
        CommandSender sender = new CommandSender() {
            public void sendMessage(String message) {
                said.add(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public String getName() {
                return "CONSOLE";
            }
        };
        console.server.dispatchCommand(sender, "waystone create x");
        assertEquals(List.of(plugin.getMessage("use-ingame")), said);
        run("deop", "/waystone create x");
        // After deop the player lacks permission and is refused.
        assertSaid("no-permission");
        assertNull(plugin.getWaystoneManager().getByName("x"));
        // Only home survives all the refusals.
        assertEquals(1, plugin.getWaystoneManager().getAll().size());
    }

    @Test
    void longestNameMatchWins() {
        // With both "old" and "old town" present, "old town Nice view" must resolve to the longer
        // name and leave "Nice view" as the description.
        run("/waystone create old", "goto world 5 64 5", "/waystone create old town",
                "/waystone setdescription old town Nice view");
        assertSaid("description-changed", "name", "old town");
        WaystoneManager manager = plugin.getWaystoneManager();
        assertEquals("Nice view", manager.getByName("old town").getDescription());
        assertNull(manager.getByName("old").getDescription());
        run("/waystone setmapvisible old town disabled");
        assertSaid("setmapvisible-disabled", "name", "old town");
        assertFalse(manager.getByName("old town").isMapVisible());
        assertTrue(manager.getByName("old").isMapVisible());
    }

    @Test
    void mappedWorldTakesOnlyItsCategory() {
        // A world mapped to a custom category accepts only that category, and that category is
        // accepted only in its world.
        run("/waystone createcategory arena arena", "goto arena 0 64 0", "/waystone create x #arena");
        assertSaid("waystone-created", "name", "x");
        run("/waystone create y #overworld");
        assertSaid("category-mismatch");
        run("goto world 0 64 0", "/waystone create y #arena");
        assertSaid("category-mismatch");
        assertNull(plugin.getWaystoneManager().getByName("y"));
    }

    @Test
    void createCategoryRefusals() {
        // Vanilla names are reserved as keys.
        run("/waystone createcategory overworld arena");
        assertSaid("category-key-reserved");
        run("/waystone createcategory arena arena", "/waystone createcategory arena moon");
        assertSaid("category-key-taken");
        run("/waystone createcategory moon moon");
        assertSaid("category-world-not-loaded", "world", "moon");
        // The three primary worlds can never back a custom category.
        for (String world : List.of("world", "world_nether", "world_the_end")) {
            run("/waystone createcategory main " + world);
            assertSaid("category-world-is-primary", "world", world);
        }
        // Only the one valid category remains after all the refusals.
        assertEquals(Set.of("arena"), plugin.getCustomCategoryManager().getAllKeys());
    }
}
