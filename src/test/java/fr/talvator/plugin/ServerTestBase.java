/*
 * Gives each test a fresh console server on a JUnit temporary folder, with the plug-in enabled and
 * one op player joined. restart() stops the console and builds a new one on the same folder, which
 * replaces console, plugin and player. The helpers run typed lines, compare the last chat line
 * with a message key, resolve data files, and read the open menu's slots.
 */
package fr.talvator.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import console.TalvatorConsole;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the console host on a temporary server folder: Talvator loaded from plugin.yml, one op player in "world". */
abstract class ServerTestBase {

    @TempDir
    Path serverFolder;

    TalvatorConsole console;
    TalvatorPlugin plugin;
    Player player;

    @BeforeEach
    void startServer() throws Exception {
        // Each test method gets its own TempDir, so no data carries over from another test.
        console = TalvatorConsole.start(serverFolder.toFile());
        plugin = (TalvatorPlugin) console.plugin;
        player = console.player;
    }

    @AfterEach
    void stopServer() {
        console.stop();
    }

    /**
     * Only the folder survives; the fields point at new objects afterwards, so references taken
     * before must be fetched again.
     */
    void restart() throws Exception {
        stopServer();
        startServer();
    }

    /** Runs console lines; answers what they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(console.run(line));
        }
        return out.toString();
    }

    String lastMessage() {
        List<String> messages = player.getMessages();
        // Throws if the player has received no message yet.
        return messages.get(messages.size() - 1);
    }

    /** The last chat line is that message key's text. */
    void assertSaid(String key, String... placeholders) {
        // Compares the full rendered text, placeholders filled in, with the very last line only.
        assertEquals(plugin.getMessage(key, placeholders), lastMessage());
    }

    Path dataFile(String name) {
        return plugin.getDataFolder().toPath().resolve(name);
    }

    ItemStack slot(int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    ItemMeta meta(int slot) {
        return slot(slot).getItemMeta();
    }
}
