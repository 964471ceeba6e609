/*
 * Checks three config behaviours of the plug-in through the console host that ServerTestBase
 * starts on a fresh temporary folder for each test. The first test checks ConfigLineWriter.setKey,
 * which edits one key of a YAML file line by line. The second sets values through commands, calls
 * restart(), and reads them back through the new plugin's managers. The third points the update
 * check at a local HTTP server and restarts once for each answered version.
 */
package fr.talvator.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.talvator.plugin.category.CategoryNameManager;
import fr.talvator.plugin.model.Waystone;
import fr.talvator.plugin.update.UpdateChecker;
import fr.talvator.plugin.util.ConfigLineWriter;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** config.yml line writing, persistence across a restart, and the update check. */
class ConfigRulesTest extends ServerTestBase {

    @Test
    void setKeyReplacesOrAppends() throws Exception {
        // The file sits in the per-test temporary folder, so each run starts from these three
        // lines.
        Path file = serverFolder.resolve("edit.yml");
        Logger logger = Logger.getLogger("test");
        Files.write(file, List.of("# keep me", "a: 1", "b: 2"));
        // An existing key's line is replaced where it stands, and the comment line and key order
        // are kept.
        assertTrue(ConfigLineWriter.setKey(file, logger, "a", "a: 9"));
        assertEquals(List.of("# keep me", "a: 9", "b: 2"), Files.readAllLines(file));
        // A key that is not present is appended after one blank separator line.
        assertTrue(ConfigLineWriter.setKey(file, logger, "c", "c: 3"));
        assertEquals(List.of("# keep me", "a: 9", "b: 2", "", "c: 3"), Files.readAllLines(file));
        // A file that does not exist makes setKey answer false.
        assertFalse(ConfigLineWriter.setKey(serverFolder.resolve("missing.yml"), logger, "a", "a: 1"));
    }

    @Test
    void settingsSurviveRestart() throws Exception {
        // The values hold colons, an apostrophe, a pipe and & colour codes, so they must come back
        // character for character after the restart.
        run("/waystone create home @diamond", "/waystone setdescription home Cosy: warm|&cMind it",
                "/waystone setmapvisible home disabled", "/waystone setcategoryname nether &cLava's Hell",
                "/waystone setcategoryicon nether BEACON", "/waystone setcategorydescription nether Hot: bring water",
                "/waystone createcategory a,b arena", "/waystone setcommand tp disabled", "/waystone setglint enabled");
        restart();
        Waystone home = plugin.getWaystoneManager().getByName("home");
        // The icon given as "@diamond" reads back as the material name DIAMOND, and "disabled" map
        // visibility reads back as false.
        assertEquals(List.of("DIAMOND", "Cosy: warm|&cMind it", false),
                List.of(home.getCustomIconMaterial(), home.getDescription(), home.isMapVisible()));
        CategoryNameManager categories = plugin.getCategoryNameManager();
        assertEquals(List.of("&cLava's Hell", "BEACON", "Hot: bring water"), List.of(categories.getCustomName("nether"),
                categories.getCustomIcon("nether"), categories.getCustomDescription("nether")));
        // A category key holding a comma still maps back to its world.
        assertEquals("arena", plugin.getCustomCategoryManager().getWorldForKey("a,b"));
        assertFalse(plugin.isCommandEnabled("tp"));
        assertTrue(plugin.isCategoryGlintEnabled());
    }

    @Test
    void updateCheckComparesVersionsNumerically() throws Exception {
        // Holds the version the handler will serve; null makes it answer 404 with no body.
        AtomicReference<String> answer = new AtomicReference<>();
        // Released once per request, so each restart's check can be awaited.
        Semaphore served = new Semaphore(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String version = answer.get();
            byte[] body = version == null ? new byte[0] : version.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, -1 means no response body, while 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.release();
        });
        server.start();
        try {
            // Written before the restart so that the restarted plug-in checks this local server.
            plugin.writeConfigLine("update-check-url", "'http://127.0.0.1:" + server.getAddress().getPort() + "/'");
            // Compared as text, "10.0.0" sorts before the plug-in's "4.0.0", but numerically 10 >
            // 4, so only it counts as newer; 3.9.9 is older; null gives a failed check.
            for (String version : new String[] {"10.0.0", "3.9.9", null}) {
                answer.set(version);
                restart();
                // Waits up to 5 seconds for the request to arrive at all.
                assertTrue(served.tryAcquire(5, TimeUnit.SECONDS));
                UpdateChecker checker = plugin.getUpdateChecker();
                // The result may be recorded after the response is sent, so this polls up to 50 ×
                // 100 ms; polling is skipped for the 404 case, where success never comes.
                for (int i = 0; i < 50 && version != null && !checker.hasCheckedSuccessfully(); i++) {
                    Thread.sleep(100);
                }
                // In the 404 case, waits 300 ms so that a wrongly recorded success has time to
                // show.
                Thread.sleep(version == null ? 300 : 0);
                assertEquals(version != null, checker.hasCheckedSuccessfully(), version);
                assertEquals("10.0.0".equals(version), checker.isUpdateAvailable(), version);
            }
        } finally {
            server.stop(0);
        }
    }
}
