/*
 * Base for web-map integrations that show waystones as map markers. Creation, rename and update
 * events all call upsertMarker, and removal calls removeMarker. These routes are final, so
 * subclasses only supply the two hooks and enable. Shared helpers turn names and descriptions into
 * escaped popup text.
 */
package fr.talvator.plugin.integration;

import fr.talvator.plugin.TalvatorPlugin;
import fr.talvator.plugin.manager.WaystoneChangeListener;
import fr.talvator.plugin.model.Waystone;

import org.bukkit.ChatColor;

public abstract class AbstractMapIntegration implements WaystoneChangeListener {

    protected final TalvatorPlugin plugin;

    protected AbstractMapIntegration(TalvatorPlugin plugin) {
        this.plugin = plugin;
    }

    public abstract void enable();

    protected abstract void upsertMarker(Waystone waystone);

    protected abstract void removeMarker(Waystone waystone);

    /**
     * Converts & colour codes to section codes first so stripColor removes both forms: "&aHome"
     * becomes "Home", and null becomes an empty string.
     */
    protected final String plainText(String text) {
        if (text == null) {
            return "";
        }
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));
    }

    /**
     * Puts the name first, then each '|'-separated description part after the given break tag.
     * Name "Home" and description "Spawn|Safe" with "<br>" give "Home<br>Spawn<br>Safe".
     */
    protected final String buildDetail(Waystone waystone, String lineBreakTag) {
        StringBuilder detail = new StringBuilder(escapeHtml(plainText(waystone.getName())));
        if (waystone.getDescription() != null && !waystone.getDescription().isEmpty()) {
            for (String line : waystone.getDescription().split("\\|")) {
                detail.append(lineBreakTag).append(escapeHtml(plainText(line)));
            }
        }
        return detail.toString();
    }

    /**
     * Runs after colour stripping, so characters show literally in the HTML popup: "A&B" becomes
     * "A&amp;B".
     */
    private static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public final void onWaystoneCreated(Waystone waystone) {
        upsertMarker(waystone);
    }

    @Override
    public final void onWaystoneRemoved(Waystone waystone) {
        removeMarker(waystone);
    }

    @Override
    public final void onWaystoneRenamed(Waystone waystone, String oldName) {
        upsertMarker(waystone);
    }

    @Override
    public final void onWaystoneUpdated(Waystone waystone) {
        upsertMarker(waystone);
    }
}
