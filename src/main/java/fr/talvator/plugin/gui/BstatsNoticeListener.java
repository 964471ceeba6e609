package fr.talvator.plugin.gui;

import fr.talvator.plugin.TalvatorPlugin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Listens for admin join events and shows them the bstats notice once,
 * after a fresh install or a plugin version change. The notice is the
 * "bstats-importance-notice" message.
 *
 * <p>A version change is detected by comparing the running plugin version
 * against the one persisted in last-seen-version.txt in the data folder; a
 * missing file counts as a change. The flag is decided once at startup, and
 * the first admin join clears it so later joins stay silent.
 */
public class BstatsNoticeListener implements Listener {

    private final TalvatorPlugin plugin;
    private final Path stateFile;

    /** True only when a version change was detected and the notice is not yet shown. */
    private volatile boolean noticePending;

    public BstatsNoticeListener(TalvatorPlugin plugin) {
        this.plugin = plugin;
        this.stateFile = plugin.getDataFolder().toPath().resolve("last-seen-version.txt");
        // The current version is written to disk during this call, so the notice stays pending
        // only for this instance. After a restart on the same version it stays off, even if no
        // admin joined in between.
        this.noticePending = checkForUpdateAndRecordVersion();
    }

    /**
     * Compares the current plugin version against the one stored on disk and
     * persists the current version for the next startup.
     *
     * @return true if no version was stored or the version changed, false when
     *         already up-to-date
     */
    private boolean checkForUpdateAndRecordVersion() {
        String currentVersion = plugin.getDescription().getVersion();
        String lastVersion = null;
        try {
            if (Files.exists(stateFile)) {
                // Trimming drops a trailing newline or spaces from a hand-edited file, so the
                // equals check below still matches.
                lastVersion = new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Impossible de lire last-seen-version.txt : " + e.getMessage());
        }

        // A failed read leaves lastVersion null, so an unreadable file counts as a change, just
        // like a missing one.
        boolean updated = lastVersion == null || !lastVersion.equals(currentVersion);

        try {
            // Creates the data folder on a fresh install, before the plugin has written anything
            // to it.
            Files.createDirectories(stateFile.getParent());
            Files.write(stateFile, currentVersion.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.getLogger().warning("Impossible d'ecrire last-seen-version.txt : " + e.getMessage());
        }

        return updated;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Checked before the permission lookup, so once the flag is cleared, later joins cost only
        // this read.
        if (!noticePending) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.hasPermission("talvator.admin")) {
            return;
        }
        // Consume the pending flag before sending so the notice is shown only once.
        noticePending = false;
        player.sendMessage(plugin.getMessage("bstats-importance-notice"));
    }
}
