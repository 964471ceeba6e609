// Stand-in for the Paper API (not served by any registry): loads plug-ins as the server does, and runs their event handlers.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Set<String> defaultPermissions = new HashSet<>();

    private record Handler(Listener listener, Method method, EventPriority priority) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** A plug-in that is already running (the stand-ins of the other plug-ins). */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Reads plugin.yml from the classpath, creates its main class, gives it its description, data folder
     * (pluginsFolder/name), server and logger, and binds the commands it declares. Not yet enabled.
     */
    public JavaPlugin loadPlugin(File pluginsFolder) throws Exception {
        YamlConfiguration yaml;
        try (InputStream in = PluginManager.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()));

        ConfigurationSection commands = description.getSection("commands");
        for (String name : commands != null ? commands.getKeys(false) : Set.<String>of()) {
            server.registerCommand(new PluginCommand(name, commands.getString(name + ".usage"), plugin));
        }
        ConfigurationSection permissions = description.getSection("permissions");
        for (Map.Entry<String, Object> permission : permissions != null ? permissions.getValues(false).entrySet() : Set.<Map.Entry<String, Object>>of()) {
            // Only default: true counts here; Bukkit also reads op, not op and false, and grants a
            // permission with no default to ops.
            if (permission.getValue() instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) permission.getValue()).get("default"))) {
                defaultPermissions.add(permission.getKey());
            }
        }
        addPlugin(plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugins() {
        // Disables in load order and keeps their event handlers; Bukkit disables in reverse load
        // order and unregisters each plug-in's listeners.
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin) {
                ((JavaPlugin) plugin).setEnabled(false);
            }
        }
    }

    /** True when a plug-in declares the permission with default: true. */
    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    /** Registers every @EventHandler method of the listener. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, and a disabled plug-in is not refused; Bukkit also
        // registers private handlers and throws when the plug-in is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, annotation.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Runs each handler whose parameter takes the event, by priority; a handler's failure is logged. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), cause);
            }
        }
    }
}
