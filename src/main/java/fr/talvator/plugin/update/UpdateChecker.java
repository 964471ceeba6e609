/*
 * Fetches the latest version string once, on a daemon thread, from the configured URL, and
 * compares it with the plugin's own version. start launches check; the result is published through
 * two volatile fields, so server-thread readers see it without locking. Before the check finishes,
 * or after it fails, isUpdateAvailable is false and getLatestVersion is null.
 */
package fr.talvator.plugin.update;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Verifie une fois au demarrage, hors du thread serveur, la derniere version publiee.
 * L'adresse vient de {@code update-check-url} (config.yml) : aucune n'est integree.
 * Le corps de la reponse (sans espaces) est la derniere version.
 */
public class UpdateChecker {

    private final JavaPlugin plugin;
    private final String url;
    /**
     * Volatile because the checker thread writes these fields and other threads read them.
     */
    private volatile String latestVersion;
    private volatile boolean checkedSuccessfully;

    public UpdateChecker(JavaPlugin plugin, String url) {
        this.plugin = plugin;
        this.url = url;
    }

    public void start() {
        Thread thread = new Thread(this::check, "Talvator-UpdateChecker");
        // Daemon, so a pending request does not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    private void check() {
        try {
            // Ten-second limits apply both to connecting and to the whole request.
            HttpResponse<String> response = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10)).build()
                    .send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).build(),
                            HttpResponse.BodyHandlers.ofString());
            // Any status other than 200 is logged and leaves checkedSuccessfully false.
            if (response.statusCode() != 200) {
                plugin.getLogger().warning("Verification de mise a jour impossible : HTTP " + response.statusCode());
                return;
            }
            // The version is written before the flag, so a reader that sees the flag true also
            // sees the version.
            latestVersion = response.body().trim();
            checkedSuccessfully = true;
        } catch (Exception e) {
            plugin.getLogger().warning("Verification de mise a jour impossible : " + e.getMessage());
        }
    }

    public boolean isUpdateAvailable() {
        return checkedSuccessfully && isNewer(latestVersion, plugin.getDescription().getVersion());
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean hasCheckedSuccessfully() {
        return checkedSuccessfully;
    }

    /** Compare deux versions nombre par nombre ("4.10.0" > "4.9.2"). */
    static boolean isNewer(String candidate, String current) {
        // Strips leading non-digits and splits on runs of non-digits: "v4.10.0" gives [4, 10, 0]
        // and "4.9.2-SNAPSHOT" gives [4, 9, 2].
        String[] a = candidate.replaceFirst("^\\D+", "").split("\\D+");
        String[] b = current.replaceFirst("^\\D+", "").split("\\D+");
        // Missing parts count as 0, so "4.10" equals "4.10.0"; the first differing number decides,
        // and 10 > 9 makes "4.10.0" newer than "4.9.2". Equal versions return false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int left = number(a, i);
            int right = number(b, i);
            if (left != right) {
                return left > right;
            }
        }
        return false;
    }

    private static int number(String[] parts, int index) {
        // Empty parts, and parts too large for an int, count as 0.
        if (index >= parts.length || parts[index].isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
