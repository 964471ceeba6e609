// Stand-in for the host: a console server that loads Talvator from plugin.yml and turns typed lines into a player's actions.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import dev.lone.itemsadder.api.CustomStack;
import io.th0rgal.oraxen.api.OraxenItems;
import io.th0rgal.oraxen.items.ItemBuilder;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.DynmapAPI;
import org.dynmap.markers.MarkerAPI;
import xyz.jpenilla.squaremap.api.MapWorld;
import xyz.jpenilla.squaremap.api.Pair;
import xyz.jpenilla.squaremap.api.SimpleLayerProvider;
import xyz.jpenilla.squaremap.api.marker.Icon;

public final class TalvatorConsole {

    public final Server server = new Server();
    public final List<Entity> entities = new ArrayList<>();
    public final MarkerAPI dynmap = new MarkerAPI();
    public final BlueMapAPI bluemap = new BlueMapAPI();
    public final SquaremapStandIn squaremap;
    public final Player player;
    public final JavaPlugin plugin;

    /** A plug-in of the host that is only there and enabled (ItemsAdder, Oraxen, BlueMap, squaremap). */
    private static class StandInPlugin implements Plugin {
        private final String name;

        StandInPlugin(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isEnabled() {
            // Always true, even before any enable call, unlike a Bukkit plug-in, which reports
            // enabled only once the plugin manager has enabled it.
            return true;
        }
    }

    private static final class DynmapPlugin extends StandInPlugin implements DynmapAPI {
        private final MarkerAPI markerApi;

        DynmapPlugin(MarkerAPI markerApi) {
            super("dynmap");
            this.markerApi = markerApi;
        }

        @Override
        public MarkerAPI getMarkerAPI() {
            return markerApi;
        }
    }

    /** A tamed animal of the player. */
    private static final class Pet extends Entity implements Tameable {
        private final Entity owner;

        Pet(String name, Location location, Entity owner) {
            super(name, location);
            this.owner = owner;
        }

        @Override
        public Entity getOwner() {
            return owner;
        }
    }

    /**
     * Worlds world (primary), world_nether, world_the_end and arena; the other plug-ins' stand-ins; Talvator
     * loaded into serverFolder/plugins/Talvator and enabled; BlueMap enabling after it; one op player joining in world.
     */
    private TalvatorConsole(File serverFolder) throws Exception {
        Bukkit.setServer(server);
        server.addWorld(new ConsoleWorld("world", World.Environment.NORMAL, entities));
        server.addWorld(new ConsoleWorld("world_nether", World.Environment.NETHER, entities));
        server.addWorld(new ConsoleWorld("world_the_end", World.Environment.THE_END, entities));
        server.addWorld(new ConsoleWorld("arena", World.Environment.NORMAL, entities));

        server.getPluginManager().addPlugin(new DynmapPlugin(dynmap));
        squaremap = new SquaremapStandIn(server.getWorlds());
        squaremap.register();
        server.getPluginManager().addPlugin(new StandInPlugin("squaremap"));
        server.getPluginManager().addPlugin(new StandInPlugin("BlueMap"));
        server.getPluginManager().addPlugin(new StandInPlugin("ItemsAdder"));
        CustomStack.register("talvator:ruby", item(Material.EMERALD, "Ruby"));
        server.getPluginManager().addPlugin(new StandInPlugin("Oraxen"));
        OraxenItems.register("amethyst_staff", new ItemBuilder(item(Material.AMETHYST_SHARD, "Amethyst Staff")));

        // Takes the plugins folder and gives a JavaPlugin, unlike Bukkit's
        // PluginManager.loadPlugin, which takes one plug-in jar and returns a Plugin.
        plugin = server.getPluginManager().loadPlugin(new File(serverFolder, "plugins"));
        server.getPluginManager().enablePlugin(plugin);
        BlueMapAPI.registerInstance(bluemap);

        player = new Player("Steve", new Location(server.getWorld("world"), 0.5, 64, 0.5));
        player.setOp(true);
        entities.add(player);
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    public static TalvatorConsole start(File serverFolder) throws Exception {
        return new TalvatorConsole(serverFolder);
    }

    private static ItemStack item(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    /** Disables the plug-ins, as the server does when it stops. */
    public void stop() {
        // Unlike a real shutdown, which kicks online players, no PlayerQuitEvent is fired for the
        // player here.
        server.getPluginManager().disablePlugins();
        BlueMapAPI.unregisterInstance();
    }

    /** Runs one typed line and answers what it printed: chat received, the menu when it changed, moves, sounds. */
    public String run(String line) {
        int messages = player.getMessages().size();
        int components = player.getComponents().size();
        Inventory menu = openMenu();
        Map<Entity, String> places = new HashMap<>();
        entities.forEach(entity -> places.put(entity, entity.getLocation().toString()));
        Map<World, Integer> played = new HashMap<>();
        server.getWorlds().forEach(world -> played.put(world, ((ConsoleWorld) world).getPlayed().size()));

        StringBuilder out = new StringBuilder();
        perform(line.stripLeading(), out);

        player.getMessages().subList(messages, player.getMessages().size())
                .forEach(message -> out.append("  ").append(readable(message)).append('\n'));
        for (BaseComponent component : player.getComponents().subList(components, player.getComponents().size())) {
            out.append("  ").append(readable(component.toLegacyText()));
            if (component.getClickEvent() != null) {
                out.append("  [link: ").append(component.getClickEvent().getValue()).append(']');
            }
            out.append('\n');
        }
        if (openMenu() != menu) {
            out.append(openMenu() == null ? "menu closed\n" : describe(openMenu()));
        }
        for (Entity entity : entities) {
            String place = entity.getLocation().toString();
            if (places.containsKey(entity) && !place.equals(places.get(entity))) {
                out.append(entity.getName()).append(" at ").append(place)
                        .append(entity.getVehicle() != null ? " riding " + entity.getVehicle().getName() : "").append('\n');
            }
        }
        played.forEach((world, count) -> ((ConsoleWorld) world).getPlayed().stream().skip(count)
                .forEach(sound -> out.append(sound).append('\n')));
        return out.toString();
    }

    private void perform(String line, StringBuilder out) {
        String[] words = line.trim().split(" ");
        Location here = player.getLocation();
        if (line.isBlank() || line.startsWith("#")) {
            return;
        } else if (line.startsWith("/")) {
            server.dispatchCommand(player, line.trim().substring(1));
        } else if (line.startsWith("tab /")) {
            String[] parts = line.substring("tab /".length()).split(" ", -1);
            PluginCommand command = server.getPluginCommand(parts[0]);
            List<String> completions = command == null ? List.of()
                    : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            out.append("  ").append(String.join(", ", completions)).append('\n');
        } else if (words[0].equals("click") && words.length == 2) {
            if (player.getOpenInventory() == null) {
                out.append("no menu open\n");
            } else {
                server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[1])));
            }
        } else if (words[0].equals("goto") && words.length == 5 && server.getWorld(words[1]) != null) {
            player.teleport(new Location(server.getWorld(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4])));
        } else if (words[0].equals("hit")) {
            server.getPluginManager().callEvent(new EntityDamageEvent(player, 2.0));
        } else if (words[0].equals("pet")) {
            spawn(new Pet("Wolf", here.add(1, 0, 0), player), out);
        } else if (words[0].equals("leash")) {
            Entity horse = new Entity("Horse", here.add(0, 0, 1));
            horse.setLeashHolder(player);
            spawn(horse, out);
        } else if (words[0].equals("ride")) {
            Entity boat = new Entity("Boat", here);
            spawn(boat, out);
            boat.addPassenger(player);
        } else if (words[0].equals("op") || words[0].equals("deop")) {
            player.setOp(words[0].equals("op"));
            out.append(player.getName()).append(player.isOp() ? " is op\n" : " is no longer op\n");
        } else if (words[0].equals("rejoin")) {
            // The same Player object quits and joins again, unlike a Bukkit server, where each
            // join brings a new Player object, so its messages and op state carry over here.
            server.getPluginManager().callEvent(new PlayerQuitEvent(player));
            server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("markers")) {
            out.append(markers());
        } else {
            out.append("unknown input: /command, tab /command, click N, goto <world> <x> <y> <z>, hit, pet, leash, ride, op, deop, rejoin, markers\n");
        }
    }

    private void spawn(Entity entity, StringBuilder out) {
        entities.add(entity);
        out.append(entity.getName()).append(" spawned at ").append(entity.getLocation()).append('\n');
    }

    private Inventory openMenu() {
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTopInventory();
    }

    private static String readable(String text) {
        return text.replace('\u00A7', '&');
    }

    /** The menu's title, then each filled slot: number, material, name, glint, lore. */
    public static String describe(Inventory menu) {
        StringBuilder out = new StringBuilder("menu: " + readable(menu.getTitle()) + "\n");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            out.append("  [").append(slot).append("] ").append(item.getType()).append(" \"")
                    .append(readable(String.valueOf(meta.getDisplayName()))).append('"')
                    .append(Boolean.TRUE.equals(meta.getEnchantmentGlintOverride()) ? " glint" : "");
            if (meta.getLore() != null) {
                meta.getLore().forEach(lore -> out.append(" | ").append(readable(lore)));
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** What each map stand-in holds. */
    public String markers() {
        StringBuilder out = new StringBuilder();
        dynmap.getMarkerSets().values().forEach(set -> set.getMarkers().values()
                .forEach(marker -> out.append("dynmap ").append(set.getMarkerSetID()).append(' ').append(marker).append('\n')));
        for (BlueMapWorld world : bluemap.getWorlds()) {
            for (BlueMapMap map : world.getMaps()) {
                map.getMarkerSets().forEach((id, set) -> set.getMarkers().forEach((key, marker) ->
                        out.append("bluemap ").append(map.getId()).append(' ').append(id).append(' ')
                                .append(key).append(' ').append(marker).append('\n')));
            }
        }
        for (MapWorld world : squaremap.mapWorlds()) {
            for (Pair<xyz.jpenilla.squaremap.api.Key, ?> layer : world.layerRegistry().entries()) {
                ((SimpleLayerProvider) layer.right()).registeredMarkers().forEach((key, marker) -> {
                    Icon icon = (Icon) marker;
                    out.append("squaremap ").append(world.identifier().asString()).append(' ')
                            .append(layer.left().getKey()).append(' ').append(key.getKey()).append(' ')
                            .append(icon.point().x()).append(' ').append(icon.point().z()).append(" icon=")
                            .append(icon.image().getKey()).append(" hover=").append(marker.markerOptions().hoverTooltip())
                            .append(" click=").append(marker.markerOptions().clickTooltip()).append('\n');
                });
            }
        }
        return out.length() == 0 ? "no markers\n" : out.toString();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        TalvatorConsole console = start(new File(args.length > 0 ? args[0] : "server"));
        System.out.println("Talvator " + console.plugin.getDescription().getVersion() + " enabled in "
                + console.plugin.getDataFolder() + "; " + console.player.getName() + " (op) at " + console.player.getLocation());
        console.player.getMessages().forEach(message -> System.out.println("  " + readable(message)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.print(console.run(line));
            System.out.flush();
        }
        console.stop();
    }
}
