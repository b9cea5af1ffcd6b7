// Stand-in for a Bukkit server: loads one plug-in jar (or classes folder) through its plugin.yml
// and drives it from a console; it prints what a player would see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            show("[CONSOLE] " + message);
        }
    };
    private JavaPlugin plugin;

    /** A server whose data lies under folder/plugins, printing to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    /** Loads the plug-in, registers its commands and enables it. */
    public void load(File jar) throws Exception {
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.write(bStats.toPath(), "enabled: false\n".getBytes(StandardCharsets.UTF_8));
        }
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        @SuppressWarnings("unchecked")
        Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
        for (Map.Entry<String, Map<String, String>> command : declared.entrySet()) {
            commands.put(command.getKey(), new PluginCommand(command.getValue().get("usage")));
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
        plugin.init(new File(folder, "plugins/" + name));
        pluginManager.addPlugin(name, plugin);
        plugin.setEnabled(true);
    }

    /** Runs one console line (see README). */
    public void run(String line) {
        String[] words = line.split("\\s+");
        if (words[0].equals("join")) {
            join(words[1], words.length > 2 ? words[2] : "world");
        } else if (words[0].equals("console")) {
            console(line.substring(line.indexOf(' ') + 1));
        } else if (words[1].startsWith("/")) {
            command(words[0], line.substring(line.indexOf('/') + 1));
        } else if (words[1].equals("move")) {
            move(words[0], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        } else if (words[1].equals("click")) {
            click(words[0], Integer.parseInt(words[2]));
        } else if (words[1].equals("break")) {
            breakBlock(words[0]);
        } else if (words[1].equals("place")) {
            placeBlock(words[0]);
        } else if (words[1].equals("quit")) {
            quit(words[0]);
        } else {
            show("unknown console line: " + line);
        }
    }

    public void join(String name, String world) {
        players.put(name.toLowerCase(), new Player(name, new Location(getWorld(world), 0.5, 64, 0.5)));
    }

    public void command(String player, String commandLine) {
        dispatchCommand(getPlayer(player), commandLine);
    }

    public void move(String player, double x, double y, double z) {
        Player p = getPlayer(player);
        p.teleport(new Location(p.getWorld(), x, y, z));
        fire(new PlayerMoveEvent(p));
    }

    public void click(String player, int slot) {
        Player p = getPlayer(player);
        InventoryView view = p.getOpenInventory();
        if (view == null) {
            show("[" + p.getName() + "] has no menu open");
            return;
        }
        fire(new InventoryClickEvent(p, view, view.getTopInventory().getItem(slot)));
    }

    public void breakBlock(String player) {
        Player p = getPlayer(player);
        if (!fire(new BlockBreakEvent(p))) {
            p.getLocation().subtract(0, 1, 0).getBlock().setType(Material.AIR);
        }
    }

    public void placeBlock(String player) {
        Player p = getPlayer(player);
        if (!fire(new BlockPlaceEvent(p))) {
            p.getLocation().subtract(0, 1, 0).getBlock().setType(Material.STONE);
        }
    }

    public void quit(String player) {
        fire(new PlayerQuitEvent(getPlayer(player)));
        players.remove(player.toLowerCase());
    }

    public void console(String commandLine) {
        dispatchCommand(console, commandLine);
    }

    public void stop() {
        plugin.setEnabled(false);
    }

    /** Hands the event to the listeners; true when one of them cancelled it. */
    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            show("(cancelled)");
        }
        return event.isCancelled();
    }

    /** Prints a line as a player sees it, without colour codes. */
    public void show(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public World getWorld(String name) {
        // Any name yields a world, made on first use; Bukkit's getWorld gives null for a world
        // that is not loaded.
        return worlds.computeIfAbsent(name, World::new);
    }

    public Player getPlayer(String name) {
        // Matches only the whole name, ignoring case; Bukkit's getPlayer also accepts a unique
        // name prefix.
        return players.get(name.toLowerCase());
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** The first word picks the command; a false answer sends its usage. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }
}
