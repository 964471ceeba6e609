package fr.talvator.plugin.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Helpers d'ecriture ciblee-ligne dans {@code config.yml}.
 *
 * <p>On reecrit UNIQUEMENT les lignes ciblees pour preserver la mise en forme
 * du reste du fichier.</p>
 */
public final class ConfigLineWriter {

    private ConfigLineWriter() {}

    /**
     * Remplace chaque ligne qui matche {@code ^\s*<key>\s*:.*$} par
     * {@code serializedLine}, ou append une nouvelle ligne en fin de fichier si
     * la cle est absente. Retourne {@code true} si l'op a reussi, {@code false}
     * si une I/O exception est soulevee (log WARNING deja effectue).
     *
     * @param configPath chemin vers le config.yml
     * @param logger logger pour les Warning non-fatal en cas d'echec I/O
     * @param key nom de la cle YAML top-level
     * @param serializedLine ligne complete deja serialisee en YAML inline
     */
    public static boolean setKey(Path configPath, Logger logger, String key, String serializedLine) {
        // Pattern.quote makes regex characters in the key match literally; the leading \s* also
        // matches indented lines with the same key name.
        Pattern pattern = Pattern.compile("^\\s*" + Pattern.quote(key) + "\\s*:.*$");
        try {
            // Bytes that are not valid UTF-8 throw an IOException here, so the method returns
            // false before writing anything.
            List<String> lines = Files.readAllLines(configPath, StandardCharsets.UTF_8);
            List<String> updated = new ArrayList<>(lines.size() + 1);
            boolean replaced = false;
            for (String line : lines) {
                // Every matching line is replaced, so duplicate keys all receive serializedLine.
                if (pattern.matcher(line).matches()) {
                    updated.add(serializedLine);
                    replaced = true;
                } else {
                    updated.add(line);
                }
            }
            if (!replaced) {
                // A blank line separates the appended key from the existing content, including
                // when the file is empty.
                updated.add("");
                updated.add(serializedLine);
            }
            Files.write(configPath, updated, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            logger.warning("Impossible d'ecrire " + key + " dans "
                + configPath.getFileName() + " : " + e.getMessage());
            return false;
        }
    }
}
