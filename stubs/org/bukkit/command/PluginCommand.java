// Stand-in for the Paper API (not served by any registry): a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin owner;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name);
        this.usage = usage;
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public Plugin getPlugin() {
        return owner;
    }

    /** Hands the command to its executor; a false answer shows the usage from plugin.yml, as the server does. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled owner gives false here, where Bukkit throws CommandException; no permission
        // check is made, unlike Bukkit.
        if (executor == null || !owner.isEnabled()) {
            return false;
        }
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return handled;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = completer != null ? completer.onTabComplete(sender, this, alias, args) : null;
        return completions != null ? completions : new ArrayList<>();
    }
}
