/*
 * End-to-end tests, one per /waystone sub-command, driven through ServerTestBase. Lines passed to
 * run that start with a slash are typed as commands, while goto, hit, click, tab and deop steps
 * move, damage or otherwise act as the test player. assertSaid checks the last message against a
 * message key and its placeholders, meta and slot read items of the open inventory, and
 * console.markers lists the markers held by the three map integrations. Assertions such as the
 * empty list in j03 rely on each test starting with no waystones.
 */
package fr.talvator.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talvator.plugin.command.WaystoneCommand;
import fr.talvator.plugin.model.Waystone;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** One test a job of /waystone (J1 to J21), typed by the console player. */
class CommandJobsTest extends ServerTestBase {

    @Test
    void j01StartEnablesEverything() throws Exception {
        // Both data files must exist after enable, and the bStats notice must have reached the
        // joined player.
        assertTrue(Files.exists(dataFile("config.yml")));
        assertTrue(Files.exists(dataFile("talvator.yml")));
        assertTrue(plugin.getCommand("waystone").getExecutor() instanceof WaystoneCommand);
        assertTrue(plugin.getCommand("waystone").getTabCompleter() == plugin.getCommand("waystone").getExecutor());
        assertTrue(player.getMessages().contains(plugin.getMessage("bstats-importance-notice")));
        run("hit");
        // The test configuration gives a non-zero combat tag, 10 seconds according to j06.
        assertTrue(plugin.isCombatTagged(player));
        run("/waystone create home");
        String markers = console.markers();
        assertTrue(markers.contains("dynmap talvator waystone-1"), markers);
        assertTrue(markers.contains("bluemap world talvator waystone-1"), markers);
        // Each integration holds a marker for waystone 1; the squaremap id uses an underscore and
        // the namespaced world key.
        assertTrue(markers.contains("squaremap minecraft:world talvator waystone_1"), markers);
    }

    @Test
    void j02CreateAtPlayersBlock() throws Exception {
        // Standing at 10.7 70 -3.2 lands on block 10 70 -4; the @ token sets the icon and # the
        // category, and the name lookup ignores case.
        run("goto world_nether 10.7 70 -3.2", "/waystone create Nether Hub @lodestone #nether");
        assertSaid("waystone-created", "name", "Nether Hub");
        Waystone hub = plugin.getWaystoneManager().getByName("nether hub");
        assertEquals(List.of("world_nether", 10, 70, -4, "LODESTONE"),
                List.of(hub.getWorldName(), hub.getX(), hub.getY(), hub.getZ(), hub.getCustomIconMaterial()));
        assertTrue(Files.readString(dataFile("talvator.yml")).contains("name: Nether Hub"));
    }

    @Test
    void j03ListSortedByName() {
        run("/waystone list");
        assertSaid("no-talvator");
        run("/waystone create beta", "goto world_the_end 5 60 5", "/waystone create alpha");
        String out = run("/waystone list");
        // The output of run shows colour codes as '&', so the expected header is converted the
        // same way; alpha must be listed before beta even though beta was created first.
        int header = out.indexOf(plugin.getMessage("list-header", "count", "2").replace('\u00A7', '&'));
        assertTrue(header >= 0 && header < out.indexOf("- alpha") && out.indexOf("- alpha") < out.indexOf("- beta"), out);
        run("/waystone setcommand list disabled", "/waystone list");
        assertSaid("command-disabled");
    }

    @Test
    void j04Remove() throws Exception {
        run("/waystone create home", "/waystone remove home");
        assertSaid("waystone-removed", "name", "home");
        assertNull(plugin.getWaystoneManager().getByName("home"));
        assertFalse(Files.readString(dataFile("talvator.yml")).contains("home"));
        // Removal reaches both the data file and every map marker.
        assertEquals("no markers\n", console.markers());
        run("/waystone remove home");
        assertSaid("waystone-not-found");
    }

    @Test
    void j05Rename() {
        run("/waystone create old", "/waystone create other", "/waystone rename old New Town");
        assertSaid("waystone-renamed", "old", "old", "new", "New Town");
        // Renaming keeps id 1; a name taken by another waystone is refused whatever its case.
        assertEquals(1, plugin.getWaystoneManager().getByName("new town").getId());
        assertTrue(console.markers().contains("markup=New Town"));
        run("/waystone rename other new town");
        assertSaid("waystone-name-taken", "name", "new town");
        run("/waystone rename old x");
        assertSaid("waystone-not-found");
        // A multi-word old name must be told apart from the new name that follows it.
        run("/waystone rename New Town Old Market");
        assertSaid("waystone-renamed", "old", "New Town", "new", "Old Market");
    }

    @Test
    void j06Tp() {
        run("goto world_the_end 100 50 -20", "/waystone create End Gate", "goto world 0 64 0", "/waystone tp end gate");
        assertSaid("teleport-success", "name", "End Gate");
        // The teleport lands on the block centre.
        assertEquals("world_the_end 100.5 50.0 -19.5", player.getLocation().toString());
        run("/waystone tp nowhere");
        assertSaid("waystone-not-found");
        run("hit", "/waystone tp End Gate");
        // After a hit, teleporting is refused with the rounded-up seconds left.
        assertSaid("teleport-combat-tagged", "seconds", "10");
        run("/waystone setcommand tp disabled", "/waystone tp End Gate");
        assertSaid("command-disabled");
    }

    @Test
    void j07SetLang() throws Exception {
        String english = plugin.getMessage("waystone-not-found");
        run("/waystone setlang");
        // With no argument, the current language is reported.
        assertSaid("language-current", "language", "en");
        run("/waystone setlang fr", "/waystone remove nothing");
        assertTrue(lastMessage().contains("introuvable"), lastMessage());
        // The choice is written to config.yml and survives a restart.
        assertTrue(Files.readAllLines(dataFile("config.yml")).contains("language: fr"));
        restart();
        assertEquals("fr", plugin.getLanguageManager().getCurrentLanguage());
        run("/waystone setlang xx");
        assertSaid("language-invalid");
        run("/waystone setlang de", "/waystone remove nothing");
        // After setlang de, the not-found message matches the English text captured at the start.
        assertEquals(english, lastMessage());
    }

    @Test
    void j08SetCategoryName() {
        run("/waystone setcategoryname overworld &bSurface World", "/waystone");
        // Slot 11 of the main menu holds the overworld item; its custom name keeps translated
        // colour codes and reset brings back the default.
        assertEquals("\u00A7bSurface World", meta(11).getDisplayName());
        run("/waystone setcategoryname overworld reset", "/waystone");
        assertEquals(plugin.getRawMessage("category-overworld"), meta(11).getDisplayName());
        run("/waystone setcategoryname moon Moon");
        assertSaid("category-invalid");
    }

    @Test
    void j09SetIcon() {
        // Clicking slot 11 opens the overworld list, whose first slot shows home; a namespaced
        // material name is accepted.
        run("/waystone create home", "/waystone seticon home @minecraft:diamond", "/waystone", "click 11");
        assertEquals(Material.DIAMOND, slot(0).getType());
        run("/waystone seticon home diamond");
        // The icon must be prefixed with @, and an unknown material is refused.
        assertSaid("usage-seticon-missing-at");
        run("/waystone seticon home @cheese");
        assertSaid("icon-invalid");
    }

    @Test
    void j10SetCategoryIcon() {
        run("/waystone setcategoryicon nether BEACON", "/waystone");
        // Slot 13 holds the nether item, whose default icon is netherrack.
        assertEquals(Material.BEACON, slot(13).getType());
        run("/waystone setcategoryicon nether reset", "/waystone");
        assertEquals(Material.NETHERRACK, slot(13).getType());
    }

    @Test
    void j11SetDescription() {
        run("/waystone create home", "/waystone setdescription home Cosy place|&cMind the lava", "/waystone", "click 11");
        // A "|" splits the description into lore lines that keep their colour codes.
        assertTrue(meta(0).getLore().containsAll(List.of("Cosy place", "\u00A7cMind the lava")));
        String markers = console.markers();
        // Marker text drops the colour codes; one marker format joins lines with <br/> and the
        // other two with <br>.
        assertTrue(markers.contains("markup=home<br/>Cosy place<br/>Mind the lava\n")
                && markers.contains("detail=home<br>Cosy place<br>Mind the lava\n")
                && markers.contains("click=home<br>Cosy place<br>Mind the lava\n"), markers);
        run("/waystone setdescription home reset");
        // reset clears the description to null, and markers go back to the bare name.
        assertNull(plugin.getWaystoneManager().getByName("home").getDescription());
        markers = console.markers();
        assertTrue(markers.contains("markup=home\n") && markers.contains("detail=home\n") && markers.contains("click=home\n"), markers);
    }

    @Test
    void j12SetCategoryDescription() {
        run("/waystone setcategorydescription end Dragon lair|&7Bring pearls", "/waystone");
        // Slot 15 holds the end item.
        assertTrue(meta(15).getLore().containsAll(List.of("Dragon lair", "\u00A77Bring pearls")));
        run("/waystone setcategorydescription end reset", "/waystone");
        assertFalse(meta(15).getLore().contains("Dragon lair"));
    }

    @Test
    void j13SetCommand() throws Exception {
        run("/waystone setcommand list disabled");
        assertSaid("setcommand-disabled", "command", "list");
        // A disabled command disappears from help and tab completion and is stored as a config
        // line.
        assertFalse(run("/waystone help").contains("/waystone list"));
        assertFalse(run("tab /waystone ").contains("list"));
        assertTrue(Files.readAllLines(dataFile("config.yml")).contains("list-command-enabled: false"));
        run("/waystone setcommand list enabled", "/waystone list");
        assertSaid("no-talvator");
    }

    @Test
    void j14CreateCategory() throws Exception {
        run("/waystone createcategory Arena arena");
        assertSaid("createcategory-success", "category", "arena", "world", "arena");
        assertEquals("arena", plugin.getCustomCategoryManager().getWorldForKey("arena"));
        // The key "Arena" is stored lowercased, as a one-line inline map.
        assertTrue(Files.readAllLines(dataFile("config.yml")).contains("custom-categories: {'arena': 'arena'}"));
        run("/waystone createcategory arena2 arena");
        // A world already mapped to a category cannot take a second one.
        assertSaid("category-world-already-mapped", "world", "arena");
    }

    @Test
    void j15RemoveCategory() {
        run("/waystone createcategory arena arena", "goto arena 0 64 0", "/waystone create pit", "/waystone removecategory arena");
        // A category still holding a waystone cannot be removed; the count is reported.
        assertSaid("removecategory-blocked", "category", "arena", "count", "1");
        run("/waystone remove pit", "/waystone removecategory arena");
        assertSaid("removecategory-success", "category", "arena");
        assertFalse(plugin.getCustomCategoryManager().isKeyUsed("arena"));
        run("/waystone removecategory arena");
        // Removing it a second time reports the key as unknown.
        assertSaid("category-key-not-found");
    }

    @Test
    void j16SetCategory() {
        run("/waystone create home", "/waystone setcategory home overworld");
        assertSaid("setcategory-confirmed", "name", "home", "category", "overworld");
        run("/waystone setcategory home nether");
        // Only the category matching the waystone's world is accepted.
        assertSaid("category-mismatch");
    }

    @Test
    void j17SetGlint() throws Exception {
        run("/waystone createcategory arena arena", "goto arena 0 64 0", "/waystone create pit", "/waystone setglint enabled", "/waystone");
        assertSaid("setglint-enabled");
        // Slot 31 holds the custom category item, whose glint override is true when enabled and
        // null when disabled.
        assertEquals(Boolean.TRUE, meta(31).getEnchantmentGlintOverride());
        assertTrue(Files.readAllLines(dataFile("config.yml")).contains("category-glint: true"));
        run("/waystone setglint disabled", "/waystone");
        assertNull(meta(31).getEnchantmentGlintOverride());
    }

    @Test
    void j18SetMapVisible() {
        run("/waystone create home", "/waystone setmapvisible home disabled");
        assertSaid("setmapvisible-disabled", "name", "home");
        assertEquals("no markers\n", console.markers());
        run("/waystone setmapvisible home enabled");
        // Showing the waystone again restores one marker per integration, three lines in all.
        assertEquals(3, console.markers().split("\n").length);
    }

    @Test
    void j19ReloadReadsHandEdits() throws Exception {
        // Edits the file by hand; reload must pick up the edit, and a set Discord URL shows a
        // lectern in slot 8.
        Files.writeString(dataFile("config.yml"),
                Files.readString(dataFile("config.yml")).replace("discord-url: ''", "discord-url: 'https://discord.gg/talvator'"));
        run("/waystone reload");
        assertSaid("reload-success");
        run("/waystone");
        assertEquals(Material.LECTERN, slot(8).getType());
    }

    @Test
    void j20UnknownSubCommandPrintsHelp() {
        run("/waystone whatever");
        List<String> messages = player.getMessages();
        // An unknown sub-command prints the help header and the help lines.
        assertTrue(messages.containsAll(List.of(plugin.getRawMessage("help-header"), plugin.getRawMessage("help-list"),
                plugin.getRawMessage("help-tp"), plugin.getRawMessage("help-reload"))));
    }

    @Test
    void j21TabCompletion() {
        run("/waystone create Home", "/waystone createcategory arena arena");
        // Completion output is two spaces, comma-separated choices and a newline; subcommands,
        // waystone names in their own case, custom keys, world names, language codes and
        // enabled/disabled are each offered in context.
        assertEquals("  create, createcategory\n", run("tab /waystone cr"));
        assertEquals("  Home\n", run("tab /waystone tp h"));
        assertEquals("  arena\n", run("tab /waystone removecategory "));
        assertEquals("  world, world_nether, world_the_end\n", run("tab /waystone createcategory x wor"));
        assertEquals("  fr, fr-ca, fi\n", run("tab /waystone setlang f"));
        assertEquals("  enabled, disabled\n", run("tab /waystone setmapvisible Home "));
    }
}
