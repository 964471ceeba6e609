/*
 * Holds one test for each player-facing job of the plug-in, each driven through the console host
 * that ServerTestBase starts. The tests cover the world-select and list menus, combat tag and
 * quit, and the bStats notice tied to last-seen-version.txt. They also cover map markers on
 * dynmap, BlueMap and squaremap, custom item icons from ItemsAdder and Oraxen, the update check,
 * and migration of an old config file. Several tests write a config line or data file and then
 * call restart(), so that the plug-in reads it on its next enable.
 */
package fr.talvator.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/** One test a job of the menus, the listeners and the integrations (J22 to J29). */
class PlayerJobsTest extends ServerTestBase {

    @Test
    void j22WorldSelectMenu() {
        run("/waystone create home", "/waystone createcategory arena arena", "goto arena 0 64 0", "/waystone create pit");
        // Written without a restart, yet the lectern below links to it, so the URL is read when
        // the menu opens.
        plugin.writeConfigLine("discord-url", "'https://discord.gg/talvator'");
        run("/waystone gui");
        // Slot 0 shows the plug-in version, 4.0.0; slot 11's count is 1 because "pit" is in the
        // arena world, not the overworld.
        assertEquals(plugin.getRawMessage("info-version", "version", "4.0.0"), meta(0).getLore().get(0));
        assertEquals(plugin.getRawMessage("category-teleport-count", "count", "1"), meta(11).getLore().get(0));
        assertEquals(Material.ENDER_PEARL, slot(31).getType());
        assertEquals(Material.LECTERN, slot(8).getType());
        run("click 8");
        // Clicking the lectern sends a chat component whose click event opens the URL, and it
        // closes the menu.
        assertEquals("https://discord.gg/talvator", player.getComponents().get(0).getClickEvent().getValue());
        assertNull(player.getOpenInventory());
    }

    @Test
    void j23ListMenuTeleports() {
        // Slot 13 opens the nether list, where "forge" is the first entry.
        run("goto world_nether 8 40 8", "/waystone create forge", "goto world 0 64 0", "/waystone", "click 13");
        assertEquals("\u00A76forge", meta(0).getDisplayName());
        run("click 0");
        assertSaid("teleport-success", "name", "forge");
        // The player lands on the block centre, 8 + 0.5, at the waystone's Y.
        assertEquals("world_nether 8.5 40.0 8.5", player.getLocation().toString());
        assertNull(player.getOpenInventory());
    }

    @Test
    void j24CombatTagAndQuit() {
        plugin.writeConfigLine("combat-tag-seconds", "30");
        run("hit");
        // Moves the stored hit time 500 back; the remaining time still reads the full 30.
        plugin.getLastDamageTimestamps().merge(player.getUniqueId(), -500L, Long::sum);
        assertEquals(30, plugin.getCombatTagSecondsRemaining(player));
        // A cooldown that would never run out, so only the quit can have removed it.
        plugin.getTeleportCooldowns().put(player.getUniqueId(), Long.MAX_VALUE);
        run("rejoin");
        // Quitting clears both the combat tag and every cooldown.
        assertFalse(plugin.isCombatTagged(player));
        assertTrue(plugin.getTeleportCooldowns().isEmpty());
    }

    @Test
    void j25MetricsNoticeOnceAVersion() throws Exception {
        String notice = plugin.getMessage("bstats-importance-notice");
        // The first enable records the running version.
        assertEquals("4.0.0", Files.readString(dataFile("last-seen-version.txt")));
        run("rejoin");
        // A rejoin with the version already recorded shows the notice exactly once.
        assertEquals(1, Collections.frequency(player.getMessages(), notice));
        restart();
        // After a restart there is a new player, and with the same version recorded no notice is
        // sent.
        assertFalse(player.getMessages().contains(notice));
        // An older recorded version makes the next enable show the notice again.
        Files.writeString(dataFile("last-seen-version.txt"), "3.2.0");
        restart();
        assertTrue(player.getMessages().contains(notice));
    }

    @Test
    void j26MarkersOnEveryMapFromStart() throws Exception {
        // "secret" is made map-hidden, so it must appear on no map.
        run("goto world_nether 3 40 3", "/waystone create forge", "goto world 9 64 9", "/waystone create secret",
                "/waystone setmapvisible secret disabled");
        // The restart proves markers are built on enable from the saved waystones.
        restart();
        String markers = console.markers();
        // Markers use the block centre for X and Z and one block above the waystone for Y (40 →
        // 41); squaremap's id uses an underscore and the nether icon.
        assertTrue(markers.contains("dynmap talvator waystone-1 world_nether 3.5 41.0 3.5 icon=redflag markup=forge"), markers);
        assertTrue(markers.contains("bluemap world_nether talvator waystone-1 forge (3.5, 41.0, 3.5)"), markers);
        assertTrue(markers.contains("squaremap minecraft:world_nether talvator waystone_1 3.5 3.5 icon=talvator_icon_nether"), markers);
        assertFalse(markers.contains("secret"), markers);
    }

    @Test
    void j27CustomItemIcons() {
        // "@oraxen:id" and "@itemsadder:namespace:id" resolve to the custom item's material in the
        // list menu.
        run("/waystone create home", "/waystone seticon home @oraxen:amethyst_staff", "/waystone", "click 11");
        assertEquals(Material.AMETHYST_SHARD, slot(0).getType());
        run("/waystone seticon home @itemsadder:talvator:ruby", "/waystone", "click 11");
        assertEquals(Material.EMERALD, slot(0).getType());
        // An ItemsAdder id that is not registered is refused.
        run("/waystone seticon home @itemsadder:talvator:unknown");
        assertSaid("icon-invalid");
        // A disabled ItemsAdder registered under the same name makes even a known id be refused.
        console.server.getPluginManager().addPlugin(new Plugin() {
            public String getName() {
                return "ItemsAdder";
            }

            public boolean isEnabled() {
                return false;
            }
        });
        run("/waystone seticon home @itemsadder:talvator:ruby");
        assertSaid("icon-invalid");
    }

    @Test
    void j28UpdateCheck() throws Exception {
        // An array element so that the handler lambda sees the value changed between restarts; the
        // trailing newline checks that the body is trimmed.
        String[] latest = {"4.1.0"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (latest[0] + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            plugin.writeConfigLine("update-check-url", "'http://127.0.0.1:" + server.getAddress().getPort() + "/'");
            restart();
            // The check runs after enable without blocking, so the test waits for it before
            // opening the menu.
            awaitCheck();
            run("/waystone");
            assertTrue(meta(0).getLore().contains(plugin.getRawMessage("update-available", "version", "4.1.0")));
            // An available update also forces the glint on slot 0; when up to date the override
            // stays null.
            assertEquals(Boolean.TRUE, meta(0).getEnchantmentGlintOverride());
            latest[0] = "4.0.0";
            restart();
            awaitCheck();
            run("/waystone");
            assertTrue(meta(0).getLore().contains(plugin.getRawMessage("up-to-date", "version", "4.0.0")));
            assertNull(meta(0).getEnchantmentGlintOverride());
        } finally {
            server.stop(0);
        }
    }

    private void awaitCheck() throws InterruptedException {
        // Polls for up to 100 × 50 ms; on timeout it just returns and the following assertion
        // fails.
        for (int i = 0; i < 100 && !plugin.getUpdateChecker().hasCheckedSuccessfully(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void j29OldConfigMigrated() throws Exception {
        List<String> logs = new ArrayList<>();
        // Loggers are shared across the JVM, so the handler catches the plug-in's messages under
        // this name.
        Logger logger = Logger.getLogger("Talvator");
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logs.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.addHandler(handler);
        try {
            // An old-format file: a cooldown key and a nested "messages:" section.
            Files.writeString(dataFile("config.yml"), "teleport-cooldown: 3\nmessages:\n  prefix: '[old]'\n");
            restart();
            // Migration adds "language: en", keeps the cooldown value 3 and logs a line naming the
            // 'messages:' section.
            assertTrue(Files.readAllLines(dataFile("config.yml")).contains("language: en"));
            assertEquals(3, plugin.getCooldownSeconds());
            assertTrue(logs.stream().anyMatch(line -> line.contains("'messages:'")), logs.toString());
        } finally {
            // Removed so that later tests do not keep filling this list.
            logger.removeHandler(handler);
        }
    }
}
