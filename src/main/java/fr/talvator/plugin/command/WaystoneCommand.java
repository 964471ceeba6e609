/*
 * Handles the plugin's single command with its subcommands, and completes its arguments in chat.
 * onCommand sends each first argument to one handler. Each handler checks its gates (player
 * sender, permission, enabled toggle, argument count), then reads or changes data through the
 * plugin's managers and replies with a keyed message. Multi-word waystone names are rebuilt by
 * joining arguments with single spaces. Shared helpers split trailing @icon and #category tokens
 * off those names, and find the longest name that fits. Every handler returns true, so the
 * command's own usage text is never shown.
 */
package fr.talvator.plugin.command;

import fr.talvator.plugin.TalvatorPlugin;
import fr.talvator.plugin.category.CategoryNameManager;
import fr.talvator.plugin.gui.WaystoneGUI;
import fr.talvator.plugin.integration.CustomItemResolver;
import fr.talvator.plugin.lang.LanguageManager;
import fr.talvator.plugin.manager.WaystoneManager;
import fr.talvator.plugin.model.Waystone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class WaystoneCommand implements CommandExecutor, TabCompleter {

    private final TalvatorPlugin plugin;

    public WaystoneCommand(TalvatorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends the no-permission message and returns false when the sender lacks the node, so callers
     * only need to return early.
     */
    private boolean requirePermission(CommandSender sender, String permission) {
        if (!sender.hasPermission(permission)) {
            sender.sendMessage(plugin.getMessage("no-permission"));
            return false;
        }
        return true;
    }

    /**
     * Compares the raw array length, so minLength counts the subcommand word itself; for example 2
     * means the subcommand plus at least one more argument.
     */
    private boolean requireArgs(CommandSender sender, String[] args, int minLength, String usageKey) {
        if (args.length < minLength) {
            sender.sendMessage(plugin.getMessage(usageKey));
            return false;
        }
        return true;
    }

    /**
     * Returns null for console or other non-player senders after telling them to use it in game;
     * callers must check for null before using the player.
     */
    private Player requirePlayer(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("use-ingame"));
            return null;
        }
        return (Player) sender;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, the bare command opens the GUI the same way as the gui subcommand,
        // including its player and permission checks.
        if (args.length == 0) {
            return handleGui(sender);
        }

        // Only the subcommand word is lowercased; names and values after it keep the case the
        // sender typed.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "create":
                return handleCreate(sender, args);
            case "list":
                return handleList(sender);
            case "remove":
                return handleRemove(sender, args);
            case "rename":
                return handleRename(sender, args);
            case "tp":
                return handleTp(sender, args);
            case "setlang":
                return handleSetLang(sender, args);
            case "setcategoryname":
                return handleSetCategoryName(sender, args);
            case "seticon":
                return handleSetIcon(sender, args);
            case "setcategoryicon":
                return handleSetCategoryIcon(sender, args);
            case "setdescription":
                return handleSetDescription(sender, args);
            case "setcategorydescription":
                return handleSetCategoryDescription(sender, args);
            case "setcommand":
                return handleSetCommand(sender, args);
            case "createcategory":
                return handleCreateCategory(sender, args);
            case "removecategory":
                return handleRemoveCategory(sender, args);
            case "setcategory":
                return handleSetCategory(sender, args);
            case "setglint":
                return handleSetGlint(sender, args);
            case "setmapvisible":
                return handleSetMapVisible(sender, args);
            case "gui":
                return handleGui(sender);
            case "reload":
                return handleReload(sender);
            default:
                // Unknown subcommands print the help list instead of failing, and still return
                // true.
                sendHelp(sender);
                return true;
        }
    }

    private boolean handleCreate(CommandSender sender, String[] args) {
        // The player check comes before the permission check because the waystone is placed at the
        // player's own location and world.
        Player player = requirePlayer(sender);
        if (player == null)
            return true;
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 2, "usage-create"))
            return true;

        // For example, "create Old Mill #nether @stone" gives the name "Old Mill", the icon token
        // "stone" and the category token "nether".
        String[] parsed = splitNameIconCategory(args, 1);
        String name = parsed[0];
        String materialToken = parsed[1];
        String categoryToken = parsed[2];
        // Catches input made only of tokens, such as "create @stone": both passes strip, so the
        // joined name is empty.
        if (name.trim().isEmpty()) {
            sender.sendMessage(plugin.getMessage("usage-create"));
            return true;
        }

        Material material = null;
        // Unlike seticon, only vanilla materials are accepted here; prefixed custom item tokens
        // fail matchMaterial and give icon-invalid.
        if (materialToken != null) {
            material = Material.matchMaterial(materialToken);
            if (material == null) {
                sender.sendMessage(plugin.getMessage("icon-invalid"));
                return true;
            }
        }

        // The category token only serves as a check against the world the player stands in. A
        // mismatch stops the command before anything is created.
        if (categoryToken != null && !categoryMatchesWorld(categoryToken, player.getWorld())) {
            sender.sendMessage(plugin.getMessage("category-mismatch"));
            return true;
        }

        WaystoneManager manager = plugin.getWaystoneManager();
        // The name is checked for uniqueness before createWaystone is called, so a taken name
        // leaves the stored waystones unchanged.
        if (manager.getByName(name) != null) {
            sender.sendMessage(plugin.getMessage("waystone-name-taken", "name", name));
            return true;
        }

        Location loc = player.getLocation();
        Waystone waystone = manager.createWaystone(name, loc, player.getUniqueId(), player.getName());
        // The icon is set on the waystone only after createWaystone has returned it, so save() is
        // called again to write that change.
        if (material != null) {
            waystone.setCustomIconMaterial(material.name());
            manager.save();
        }
        plugin.sendMessage(player, "waystone-created", "name", waystone.getName());
        return true;
    }

    /**
     * The built-in keys match by world environment, and only when the world is not also mapped to
     * a custom category. Any other key must equal that world's mapped key, ignoring case. For
     * example, a NORMAL world mapped to "mines" fails for "overworld" but passes for "mines" or
     * "MINES".
     */
    private boolean categoryMatchesWorld(String categoryKey, World world) {
        if (categoryKey.equalsIgnoreCase("overworld")) {
            return world.getEnvironment() == World.Environment.NORMAL &&
                    !plugin.getCustomCategoryManager().isWorldMapped(world.getName());
        } else if (categoryKey.equalsIgnoreCase("nether")) {
            return world.getEnvironment() == World.Environment.NETHER &&
                    !plugin.getCustomCategoryManager().isWorldMapped(world.getName());
        } else if (categoryKey.equalsIgnoreCase("end")) {
            return world.getEnvironment() == World.Environment.THE_END &&
                    !plugin.getCustomCategoryManager().isWorldMapped(world.getName());
        } else {
            String mappedKey = plugin.getCustomCategoryManager().getKeyForWorld(world.getName());
            return mappedKey != null && mappedKey.equalsIgnoreCase(categoryKey);
        }
    }

    // Strips optional trailing "@icon" and "#category" tokens (in either order) off the name.
    private String[] splitNameIconCategory(String[] args, int startIndex) {
        int endIndex = args.length;
        String materialToken = null;
        String categoryToken = null;

        // At most two trailing tokens are taken, and at most one of each kind. For "A @x @y", "@y"
        // is taken first; then "@x" is not taken again and is not a category, so the loop breaks
        // and the name is "A @x".
        for (int i = 0; i < 2 && endIndex > startIndex; i++) {
            String last = args[endIndex - 1];
            if (last.startsWith("@") && materialToken == null) {
                materialToken = last.substring(1);
                endIndex--;
            } else if (last.startsWith("#") && categoryToken == null) {
                categoryToken = last.substring(1);
                endIndex--;
            } else {
                break;
            }
        }

        // The endIndex > startIndex guard stops stripping at the name's first argument, but the
        // name can still end up empty. Callers must check for that.
        String name = String.join(" ", Arrays.copyOfRange(args, startIndex, endIndex));
        return new String[]{name, materialToken, categoryToken};
    }

    /**
     * Only the very last argument is examined. A "#category" token is not recognised here and
     * stays part of the name.
     */
    private String[] splitNameAndIconToken(String[] args, int startIndex) {
        int endIndex = args.length;
        String materialToken = null;
        if (endIndex > startIndex && args[endIndex - 1].startsWith("@")) {
            // A bare "@" gives an empty token. That token is not null, so it passes the missing-@
            // check in handleSetIcon and fails later at icon resolution.
            materialToken = args[endIndex - 1].substring(1);
            endIndex--;
        }
        String name = String.join(" ", Arrays.copyOfRange(args, startIndex, endIndex));
        return new String[]{name, materialToken};
    }

    private boolean handleList(CommandSender sender) {
        if (!requirePermission(sender, "talvator.use"))
            return true;

        // The toggle is checked after the permission check, so senders without the permission see
        // no-permission even when the command is disabled.
        if (!plugin.isCommandEnabled("list")) {
            sender.sendMessage(plugin.getMessage("command-disabled"));
            return true;
        }

        WaystoneManager manager = plugin.getWaystoneManager();
        List<Waystone> all = manager.getAllSorted();

        if (all.isEmpty()) {
            sender.sendMessage(plugin.getMessage("no-talvator"));
            return true;
        }

        sender.sendMessage(plugin.getMessage("list-header", "count", String.valueOf(all.size())));
        for (Waystone w : all) {
            // Each line shows the name, world and X,Y,Z values of the waystone, then the owner
            // name, or "?" when no owner name is stored.
            sender.sendMessage(ChatColor.YELLOW + "- " + w.getName() + ChatColor.GRAY
                    + " (" + w.getWorldName() + " " + w.getX() + "," + w.getY() + "," + w.getZ() + ")"
                    + ChatColor.DARK_GRAY + " " + plugin.getRawMessage("list-entry-by") + " " + (w.getOwnerName() != null ? w.getOwnerName() : "?"));
        }
        return true;
    }

    private boolean handleRemove(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 2, "usage-remove"))
            return true;

        WaystoneManager manager = plugin.getWaystoneManager();
        // The whole rest of the line is one exact name, so names that contain spaces need no
        // quoting.
        String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        Waystone waystone = manager.getByName(name);
        if (waystone == null) {
            sender.sendMessage(plugin.getMessage("waystone-not-found"));
            return true;
        }

        manager.removeWaystone(waystone.getId());
        sender.sendMessage(plugin.getMessage("waystone-removed", "name", waystone.getName()));
        return true;
    }

    private boolean handleRename(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 3, "usage-rename"))
            return true;

        WaystoneManager manager = plugin.getWaystoneManager();
        int[] restIndex = new int[1];
        // The last argument is dropped before matching, so at least one word is always left for
        // the new name. With "rename Old Town New Town", the candidates are "Old Town New" and
        // then "Old Town". The match leaves restIndex at 3, and the new name becomes "New Town".
        // The minimum of three arguments makes sure at least one candidate is tried.
        Waystone waystone = matchWaystoneByPrefix(Arrays.copyOf(args, args.length - 1), 1, restIndex);
        if (waystone == null) {
            sender.sendMessage(plugin.getMessage("waystone-not-found"));
            return true;
        }

        // The old name in the reply is the text the sender typed, not the stored name read back
        // from the waystone.
        String oldName = String.join(" ", Arrays.copyOfRange(args, 1, restIndex[0]));
        String newName = String.join(" ", Arrays.copyOfRange(args, restIndex[0], args.length));
        // A new name that is already taken is refused before renameWaystone is called, so renaming
        // never produces two waystones with one name.
        if (manager.getByName(newName) != null) {
            sender.sendMessage(plugin.getMessage("waystone-name-taken", "name", newName));
            return true;
        }
        manager.renameWaystone(waystone, newName);
        sender.sendMessage(plugin.getMessage("waystone-renamed", "old", oldName, "new", newName));
        return true;
    }

    private boolean handleTp(CommandSender sender, String[] args) {
        Player player = requirePlayer(sender);
        if (player == null)
            return true;
        if (!requirePermission(sender, "talvator.use"))
            return true;

        if (!plugin.isCommandEnabled("tp")) {
            sender.sendMessage(plugin.getMessage("command-disabled"));
            return true;
        }

        if (!requireArgs(sender, args, 2, "usage-tp"))
            return true;

        String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        Waystone waystone = plugin.getWaystoneManager().getByName(name);
        if (waystone == null) {
            sender.sendMessage(plugin.getMessage("waystone-not-found"));
            return true;
        }

        // A waystone can exist and still have no usable teleport location. That case gets the same
        // not-found reply as an unknown name.
        Location destination = waystone.getTeleportLocation();
        if (destination == null) {
            sender.sendMessage(plugin.getMessage("waystone-not-found"));
            return true;
        }

        // The combat tag is checked last, after the name and destination have resolved, so a
        // tagged player still gets name errors first.
        if (plugin.isCombatTagged(player)) {
            plugin.sendMessage(player, "teleport-combat-tagged", "seconds", String.valueOf(plugin.getCombatTagSecondsRemaining(player)));
            return true;
        }

        player.teleport(destination);
        plugin.sendMessage(player, "teleport-success", "name", waystone.getName());
        return true;
    }

    private boolean handleSetLang(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;

        // Without a language argument, the command only reports the current language and changes
        // nothing.
        if (args.length < 2) {
            sender.sendMessage(plugin.getMessage("language-current", "language", plugin.getLanguageManager().getCurrentLanguage()));
            return true;
        }

        String requested = args[1];
        if (!plugin.getLanguageManager().setLanguage(requested)) {
            sender.sendMessage(plugin.getMessage("language-invalid"));
            return true;
        }

        // The reply reads the language back from the manager after the change, instead of echoing
        // the sender's input.
        sender.sendMessage(plugin.getMessage("language-changed", "language", plugin.getLanguageManager().getCurrentLanguage()));
        return true;
    }

    private boolean handleSetCategoryName(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 2, "usage-setcategoryname"))
            return true;

        // Category keys are lowercased before validation and storage, so "Nether" and "nether"
        // address the same entry.
        String category = args[1].toLowerCase();
        if (!CategoryNameManager.isValidCategory(category)) {
            sender.sendMessage(plugin.getMessage("category-invalid"));
            return true;
        }

        // A missing name, or the single word "reset", takes the reset branch. A multi-word name
        // that starts with "reset" also takes this branch, because only the third argument is
        // compared.
        if (args.length < 3 || args[2].equalsIgnoreCase("reset")) {
            plugin.getCategoryNameManager().setCustomName(category, "");
            sender.sendMessage(plugin.getMessage("category-reset", "category", category));
            return true;
        }

        String newName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        plugin.getCategoryNameManager().setCustomName(category, newName);
        sender.sendMessage(plugin.getMessage("category-renamed", "category", category, "name", newName));
        return true;
    }

    /**
     * Tokens prefixed with itemsadder: or oraxen: (in any case) are kept exactly as typed, and
     * only if the custom item resolver finds them. Other tokens go through Material.matchMaterial
     * and come back as the enum constant name, for example "oak_log" becomes "OAK_LOG". Null means
     * the icon is invalid.
     */
    private String resolveIconToken(String token) {
        String lower = token.toLowerCase();
        if (lower.startsWith("itemsadder:") || lower.startsWith("oraxen:")) {
            return CustomItemResolver.resolvePrefixed(token) != null
                    ? token : null;
        }
        Material material = Material.matchMaterial(token);
        return material != null ? material.name() : null;
    }

    private boolean handleSetIcon(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        // Three arguments are needed because a name word and the @ token must both be present. The
        // @ token must be the last argument.
        if (!requireArgs(sender, args, 3, "usage-seticon"))
            return true;

        String[] parsed = splitNameAndIconToken(args, 1);
        String name = parsed[0];
        String materialToken = parsed[1];

        if (materialToken == null) {
            sender.sendMessage(plugin.getMessage("usage-seticon-missing-at"));
            return true;
        }

        WaystoneManager manager = plugin.getWaystoneManager();
        // The waystone is looked up before the icon token is checked, so an unknown name is
        // reported even if the icon is also invalid.
        Waystone waystone = manager.getByName(name);
        if (waystone == null) {
            sender.sendMessage(plugin.getMessage("waystone-not-found"));
            return true;
        }

        // "reset" is compared before resolution, so it clears the custom icon and is never treated
        // as a material name.
        if (materialToken.equalsIgnoreCase("reset")) {
            waystone.setCustomIconMaterial(null);
            manager.save();
            sender.sendMessage(plugin.getMessage("icon-reset", "name", name));
            return true;
        }

        String resolvedIcon = resolveIconToken(materialToken);
        if (resolvedIcon == null) {
            sender.sendMessage(plugin.getMessage("icon-invalid"));
            return true;
        }

        waystone.setCustomIconMaterial(resolvedIcon);
        manager.save();
        sender.sendMessage(plugin.getMessage("icon-changed", "name", name, "material", resolvedIcon));
        return true;
    }

    private boolean handleSetCategoryIcon(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 3, "usage-setcategoryicon"))
            return true;

        String category = args[1].toLowerCase();
        if (!CategoryNameManager.isValidCategory(category)) {
            sender.sendMessage(plugin.getMessage("category-invalid"));
            return true;
        }

        // Unlike seticon, this icon argument takes no "@" prefix. Only the third argument is read,
        // and any further words are ignored.
        String materialToken = args[2];

        if (materialToken.equalsIgnoreCase("reset")) {
            plugin.getCategoryNameManager().setCustomIcon(category, null);
            sender.sendMessage(plugin.getMessage("category-icon-reset", "category", category));
            return true;
        }

        String resolvedIcon = resolveIconToken(materialToken);
        if (resolvedIcon == null) {
            sender.sendMessage(plugin.getMessage("icon-invalid"));
            return true;
        }

        plugin.getCategoryNameManager().setCustomIcon(category, resolvedIcon);
        sender.sendMessage(plugin.getMessage("category-icon-changed", "category", category, "material", resolvedIcon));
        return true;
    }

    // Finds the waystone whose name is the longest match of args starting at startIndex;
    // outRestIndex[0] receives the index of the first argument after that name.
    private Waystone matchWaystoneByPrefix(String[] args, int startIndex, int[] outRestIndex) {
        WaystoneManager manager = plugin.getWaystoneManager();
        // The loop tries the longest join first, so a name like "North" does not shadow "North
        // Gate" when both exist. If nothing matches, null is returned and outRestIndex is left
        // unchanged; callers read it only after a match.
        for (int end = args.length; end > startIndex; end--) {
            String candidate = String.join(" ", Arrays.copyOfRange(args, startIndex, end));
            Waystone waystone = manager.getByName(candidate);
            if (waystone != null) {
                // The value can equal args.length when the whole remainder is the name. Callers
                // treat that as "no further argument".
                outRestIndex[0] = end;
                return waystone;
            }
        }
        return null;
    }

    private boolean handleSetDescription(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 2, "usage-setdescription"))
            return true;

        int[] restIndex = new int[1];
        Waystone waystone = matchWaystoneByPrefix(args, 1, restIndex);
        if (waystone == null) {
            sender.sendMessage(plugin.getMessage("waystone-not-found"));
            return true;
        }

        // Giving only the name leaves restIndex at args.length, so the description is empty and
        // the reset branch runs.
        String rest = restIndex[0] < args.length
                ? String.join(" ", Arrays.copyOfRange(args, restIndex[0], args.length))
                : "";

        // A description made of the single word "reset" (in any case) clears the description
        // instead of being stored.
        if (rest.trim().isEmpty() || rest.equalsIgnoreCase("reset")) {
            plugin.getWaystoneManager().setDescription(waystone, null);
            sender.sendMessage(plugin.getMessage("description-reset", "name", waystone.getName()));
            return true;
        }

        plugin.getWaystoneManager().setDescription(waystone, rest);
        sender.sendMessage(plugin.getMessage("description-changed", "name", waystone.getName()));
        return true;
    }

    private boolean handleSetMapVisible(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 3, "usage-setmapvisible"))
            return true;

        int[] restIndex = new int[1];
        Waystone waystone = matchWaystoneByPrefix(args, 1, restIndex);
        if (waystone == null) {
            sender.sendMessage(plugin.getMessage("waystone-not-found"));
            return true;
        }

        // Because the longest name wins, the state word can be absorbed into the name. That leaves
        // nothing after it, and the usage message is sent.
        if (restIndex[0] >= args.length) {
            sender.sendMessage(plugin.getMessage("usage-setmapvisible"));
            return true;
        }

        // Only the single argument right after the name is read as the state. Any further words
        // are ignored.
        Boolean enabled = parseEnabledState(args[restIndex[0]]);
        if (enabled == null) {
            // The invalid-state message key is the same one setcommand and setglint use.
            sender.sendMessage(plugin.getMessage("setcommand-invalid-state"));
            return true;
        }

        plugin.getWaystoneManager().setMapVisible(waystone, enabled);
        sender.sendMessage(plugin.getMessage(
                enabled ? "setmapvisible-enabled" : "setmapvisible-disabled",
                "name", waystone.getName()));
        return true;
    }

    private boolean handleSetCategoryDescription(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 2, "usage-setcategorydescription"))
            return true;

        String category = args[1].toLowerCase();
        if (!CategoryNameManager.isValidCategory(category)) {
            sender.sendMessage(plugin.getMessage("category-invalid"));
            return true;
        }

        // Any words after the category key, joined with spaces, form the description. If there are
        // none, the reset branch runs.
        String rest = args.length > 2
                ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
                : "";

        if (rest.trim().isEmpty() || rest.equalsIgnoreCase("reset")) {
            plugin.getCategoryNameManager().setCustomDescription(category, null);
            sender.sendMessage(plugin.getMessage("category-description-reset", "category", category));
            return true;
        }

        plugin.getCategoryNameManager().setCustomDescription(category, rest);
        sender.sendMessage(plugin.getMessage("category-description-changed", "category", category));
        return true;
    }

    /**
     * The subcommands whose availability can be switched at run time. onCommand, sendHelp and the
     * tab completer all check these same names through isCommandEnabled. The list is also offered
     * as completions for setcommand.
     */
    private static final List<String> TOGGLEABLE_COMMANDS = Arrays.asList("list", "tp");

    private boolean handleSetCommand(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 3, "usage-setcommand"))
            return true;

        // The target is lowercased, so "TP" matches the "tp" entry.
        String target = args[1].toLowerCase();
        if (!TOGGLEABLE_COMMANDS.contains(target)) {
            sender.sendMessage(plugin.getMessage("setcommand-invalid-target"));
            return true;
        }

        // A Boolean is used so that null can mean "not a recognised state", separate from enabled
        // or disabled.
        Boolean enabled = parseEnabledState(args[2]);
        if (enabled == null) {
            sender.sendMessage(plugin.getMessage("setcommand-invalid-state"));
            return true;
        }

        plugin.setCommandEnabled(target, enabled);
        sender.sendMessage(plugin.getMessage(
                enabled ? "setcommand-enabled" : "setcommand-disabled",
                "command", target));
        return true;
    }

    /**
     * Accepts enabled/true/on and disabled/false/off in any case. Any other word, such as "yes",
     * gives null, and each caller turns that into the invalid-state message.
     */
    private Boolean parseEnabledState(String token) {
        String state = token.toLowerCase();
        if (state.equals("enabled") || state.equals("true") || state.equals("on"))
            return true;
        if (state.equals("disabled") || state.equals("false") || state.equals("off"))
            return false;
        return null;
    }

    private boolean handleCreateCategory(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 3, "usage-createcategory"))
            return true;

        // Only the key is lowercased; the world name is passed to Bukkit.getWorld exactly as
        // typed.
        String key = args[1].toLowerCase();
        String worldName = args[2];

        // The checks run in this order: reserved key, key already used, world loaded, primary
        // world, world already mapped. A request that breaks several rules gets only the first
        // reply.
        if (CategoryNameManager.isReservedKey(key)) {
            sender.sendMessage(plugin.getMessage("category-key-reserved"));
            return true;
        }

        if (plugin.getCustomCategoryManager().isKeyUsed(key)) {
            sender.sendMessage(plugin.getMessage("category-key-taken"));
            return true;
        }

        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            sender.sendMessage(plugin.getMessage("category-world-not-loaded", "world", worldName));
            return true;
        }

        // A custom category cannot take over the default world or its standard nether or end
        // companions, because those belong to the built-in categories.
        if (isPrimaryServerWorld(worldName)) {
            sender.sendMessage(plugin.getMessage("category-world-is-primary", "world", worldName));
            return true;
        }

        // Each world can belong to at most one custom category. categoryMatchesWorld depends on
        // this, since it reads one key per world.
        if (plugin.getCustomCategoryManager().isWorldMapped(worldName)) {
            sender.sendMessage(plugin.getMessage("category-world-already-mapped", "world", worldName));
            return true;
        }

        plugin.getCustomCategoryManager().createCategory(key, worldName);
        sender.sendMessage(plugin.getMessage("createcategory-success", "category", key, "world", worldName));
        return true;
    }

    /**
     * The first entry of Bukkit.getWorlds() is the server's default world. With a default world
     * named "world", the names "world", "world_nether" and "world_the_end" all count as primary.
     * An empty world list gives false.
     */
    private boolean isPrimaryServerWorld(String worldName) {
        if (Bukkit.getWorlds().isEmpty()) return false;
        String primaryName = Bukkit.getWorlds().get(0).getName();
        return worldName.equals(primaryName)
                || worldName.equals(primaryName + "_nether")
                || worldName.equals(primaryName + "_the_end");
    }

    private boolean handleRemoveCategory(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 2, "usage-removecategory"))
            return true;

        String key = args[1].toLowerCase();

        if (!plugin.getCustomCategoryManager().isKeyUsed(key)) {
            sender.sendMessage(plugin.getMessage("category-key-not-found"));
            return true;
        }

        // The key is known to be in use at this point, so the lookup returns the world the
        // category was created for.
        String worldName = plugin.getCustomCategoryManager().getWorldForKey(key);
        int count = plugin.getWaystoneManager().countByWorld(worldName);
        // Removal is refused while any waystone is stored in the mapped world. Otherwise those
        // waystones would lose their category.
        if (count > 0) {
            sender.sendMessage(plugin.getMessage("removecategory-blocked",
                    "category", key, "count", String.valueOf(count)));
            return true;
        }

        plugin.getCustomCategoryManager().removeCategory(key);
        sender.sendMessage(plugin.getMessage("removecategory-success", "category", key));
        return true;
    }

    private boolean handleSetCategory(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 3, "usage-setcategory"))
            return true;

        int[] restIndex = new int[1];
        // The longest name that matches is taken as the waystone. Everything after it, joined with
        // spaces, is the category argument.
        Waystone waystone = matchWaystoneByPrefix(args, 1, restIndex);
        if (waystone == null) {
            sender.sendMessage(plugin.getMessage("waystone-not-found"));
            return true;
        }

        String categoryArg = restIndex[0] < args.length
                ? String.join(" ", Arrays.copyOfRange(args, restIndex[0], args.length))
                : "";

        // An empty category argument, or "reset", gets the setcategory-reset reply and returns
        // without any further checks.
        if (categoryArg.trim().isEmpty() || categoryArg.equalsIgnoreCase("reset")) {
            sender.sendMessage(plugin.getMessage("setcategory-reset", "name", waystone.getName()));
            return true;
        }

        // If the waystone's world is not currently loaded, Bukkit.getWorld gives null, and this is
        // reported as a category mismatch.
        World world = Bukkit.getWorld(waystone.getWorldName());
        if (world == null || !categoryMatchesWorld(categoryArg, world)) {
            sender.sendMessage(plugin.getMessage("category-mismatch"));
            return true;
        }

        // When the category matches the waystone's world, the reply confirms the category as the
        // sender typed it.
        sender.sendMessage(plugin.getMessage("setcategory-confirmed",
                "name", waystone.getName(), "category", categoryArg));
        return true;
    }

    private boolean handleSetGlint(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;
        if (!requireArgs(sender, args, 2, "usage-setglint"))
            return true;

        // Unlike setcommand, there is no target here; the one state argument sets a single
        // plugin-wide glint flag.
        Boolean enabled = parseEnabledState(args[1]);
        if (enabled == null) {
            sender.sendMessage(plugin.getMessage("setcommand-invalid-state"));
            return true;
        }

        plugin.setCategoryGlintEnabled(enabled);
        sender.sendMessage(plugin.getMessage(enabled ? "setglint-enabled" : "setglint-disabled"));
        return true;
    }

    private boolean handleGui(CommandSender sender) {
        Player player = requirePlayer(sender);
        if (player == null)
            return true;
        if (!requirePermission(sender, "talvator.use"))
            return true;

        // The GUI opens at world selection, and only for players holding the use permission.
        WaystoneGUI.openWorldSelect(plugin, player);
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        if (!requirePermission(sender, "talvator.admin"))
            return true;

        // Reloading needs only the admin permission, so it also works from the console.
        plugin.reloadPluginConfig();
        sender.sendMessage(plugin.getMessage("reload-success"));
        return true;
    }

    private void sendHelp(CommandSender sender) {
        // Help lines use raw messages. The list and tp lines appear only while those commands are
        // enabled, which matches the first-level tab completions.
        sender.sendMessage(plugin.getRawMessage("help-header"));
        sender.sendMessage(plugin.getRawMessage("help-main"));
        sender.sendMessage(plugin.getRawMessage("help-create"));
        if (plugin.isCommandEnabled("list"))
            sender.sendMessage(plugin.getRawMessage("help-list"));
        sender.sendMessage(plugin.getRawMessage("help-remove"));
        sender.sendMessage(plugin.getRawMessage("help-rename"));
        if (plugin.isCommandEnabled("tp"))
            sender.sendMessage(plugin.getRawMessage("help-tp"));
        sender.sendMessage(plugin.getRawMessage("help-setlang"));
        sender.sendMessage(plugin.getRawMessage("help-setcategoryname"));
        sender.sendMessage(plugin.getRawMessage("help-seticon"));
        sender.sendMessage(plugin.getRawMessage("help-setcategoryicon"));
        sender.sendMessage(plugin.getRawMessage("help-setdescription"));
        sender.sendMessage(plugin.getRawMessage("help-setcategorydescription"));
        sender.sendMessage(plugin.getRawMessage("help-setcommand"));
        sender.sendMessage(plugin.getRawMessage("help-createcategory"));
        sender.sendMessage(plugin.getRawMessage("help-removecategory"));
        sender.sendMessage(plugin.getRawMessage("help-setcategory"));
        sender.sendMessage(plugin.getRawMessage("help-setglint"));
        sender.sendMessage(plugin.getRawMessage("help-setmapvisible"));
        sender.sendMessage(plugin.getRawMessage("help-reload"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // list and tp are added only while enabled. Suggestions are filtered by prefix against the
        // lowercased input, and all option words are already lowercase.
        if (args.length == 1) {
            List<String> options = new ArrayList<>(Arrays.asList(
                    "create", "remove", "rename", "setlang", "setcategoryname", "seticon", "setcategoryicon",
                    "setdescription", "setcategorydescription", "setcommand",
                    "createcategory", "removecategory", "setcategory", "setglint", "setmapvisible", "gui", "reload"
            ));
            if (plugin.isCommandEnabled("list"))
                options.add("list");
            if (plugin.isCommandEnabled("tp"))
                options.add("tp");
            return options.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // The branches are tested in order and the first match wins. This shared branch answers
        // the second argument for both setcommand and setglint.
        if (args.length == 2 && (args[0].equalsIgnoreCase("setcommand") || args[0].equalsIgnoreCase("setglint"))) {
            List<String> options = args[0].equalsIgnoreCase("setcommand")
                    ? TOGGLEABLE_COMMANDS
                    : Arrays.asList("enabled", "disabled");
            return options.stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // For setcommand, the third argument is the state.
        if (args.length == 3 && args[0].equalsIgnoreCase("setcommand")) {
            return Arrays.asList("enabled", "disabled").stream()
                    .filter(s -> s.startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Category keys are matched against the lowercased input without lowercasing the keys
        // themselves; keys created by createcategory are stored lowercased.
        if (args.length == 2 && args[0].equalsIgnoreCase("removecategory")) {
            return plugin.getCustomCategoryManager().getAllKeys().stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // World names keep their case in the suggestions; only the comparison ignores case.
        if (args.length == 3 && args[0].equalsIgnoreCase("createcategory")) {
            return Bukkit.getWorlds().stream()
                    .map(World::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("setlang")) {
            return LanguageManager.getSupportedLanguages().stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Only the three built-in category keys are suggested for these subcommands, although
        // custom keys may also pass isValidCategory.
        if (args.length == 2 && Arrays.asList("setcategoryname", "setcategoryicon", "setcategorydescription").contains(args[0].toLowerCase())) {
            return Arrays.asList("overworld", "nether", "end").stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 3 && Arrays.asList("setcategoryname", "setcategoryicon", "setcategorydescription").contains(args[0].toLowerCase())) {
            return Arrays.asList("reset").stream()
                    .filter(s -> s.startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Only the first word of a waystone name is being typed at this point, so whole multi-word
        // names are suggested and compared without regard to case.
        if (args.length == 2 && Arrays.asList("remove", "rename", "tp", "seticon", "setdescription", "setcategory", "setmapvisible").contains(args[0].toLowerCase())) {
            return plugin.getWaystoneManager().getAllSorted().stream()
                    .map(Waystone::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("setmapvisible")) {
            return Arrays.asList("enabled", "disabled").stream()
                    .filter(s -> s.startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // An empty list suggests nothing. In Bukkit, returning null would fall back to suggesting
        // online player names.
        return new ArrayList<>();
    }
}
