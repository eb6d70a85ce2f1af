/*
 * Runs one scripted scenario at a time, turning each action line into a player change or an event
 * fired through the plug-in manager, and serves as the server behind Bukkit's static calls.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server (the real Bukkit server is not served by any registry here). Run in a
 * working folder, it loads each jar in ./plugins from its plugin.yml, enables it, then reads player
 * actions, one a line, from standard input or the file named, and prints what each player is told
 * and shown. "stop" or the end of the input disables the plug-ins, as a shutdown does. Unless
 * started with --no-economy, an in-memory Economy is registered in its services, as Vault and an
 * economy plug-in would.
 */
public class Server {
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Economy economy;
	private boolean stopped;

	public Server(boolean withEconomy) {
		// Overwrites the static server on every construction, so each new instance takes over
		// Bukkit's calls; real Bukkit.setServer throws once a server is set.
		Bukkit.server = this;
		economy = withEconomy ? new Economy() : null;
		if (withEconomy) {
			servicesManager.register(Economy.class, economy);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		List<String> options = new ArrayList<String>(Arrays.asList(args));
		Server server = new Server(!options.remove("--no-economy"));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				server.load(jar);
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(options.isEmpty() ? System.in : new FileInputStream(options.get(0)), "UTF-8"));
		for (String line = in.readLine(); line != null && !server.stopped; line = in.readLine()) {
			server.run(line);
		}
		server.stop();
	}

	/**
	 * Prints a line of the transcript, colour codes left out.
	 */
	public static void print(String text) {
		System.out.println(text.replaceAll("§.", ""));
	}

	public JavaPlugin load(File jar) throws Exception {
		JavaPlugin plugin = pluginManager.loadPlugin(jar);
		print("[" + plugin.getDescription().getName() + "] Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	public void stop() {
		if (!stopped) {
			stopped = true;
			for (JavaPlugin plugin : pluginManager.getPlugins()) {
				pluginManager.disablePlugin(plugin);
			}
			print("Server stopped");
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Economy getEconomy() {
		return economy;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players.values());
	}

	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	/**
	 * The exact name ignoring case, else the online player with the shortest name that starts
	 * with it.
	 */
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found == null) {
			for (Player p : players.values()) {
				if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && (found == null || p.getName().length() < found.getName().length())) {
					found = p;
				}
			}
		}
		return found;
	}

	public World getWorld(String name) {
		// Creates any world asked for by name, whereas Bukkit's getWorld returns null for a world
		// that is not loaded.
		if (!worlds.containsKey(name)) {
			worlds.put(name, new World(name));
		}
		return worlds.get(name);
	}

	/**
	 * A command typed by a player, without its slash.
	 */
	public boolean command(Player player, String line) {
		String[] words = line.trim().split("\\s+");
		Command command = pluginManager.getCommand(words[0]);
		if (command == null || command.getExecutor() == null) {
			player.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			if (!command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				player.sendMessage("Usage: " + command.getPlugin().getDescription().getCommands().get(command.getName()));
			}
		} catch (RuntimeException e) {
			player.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace(System.out);
		}
		return true;
	}

	/**
	 * A click in the open window ("top"), in the player's own inventory ("bottom") or outside.
	 */
	public InventoryClickEvent click(Player player, String where, int slot) {
		Inventory top = player.getOpenWindow() != null ? player.getOpenWindow() : player.getInventory();
		InventoryClickEvent event;
		if (where.equals("outside")) {
			event = new InventoryClickEvent(player, top, null, -999, SlotType.OUTSIDE);
		} else if (where.equals("top")) {
			event = new InventoryClickEvent(player, top, top, slot, SlotType.CONTAINER);
		} else {
			event = new InventoryClickEvent(player, top, player.getInventory(), slot, slot < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER);
		}
		pluginManager.callEvent(event);
		return event;
	}

	/**
	 * Runs lines of the action language; see the README.
	 */
	public void run(String... lines) {
		for (String line : lines) {
			print("> " + line);
			String[] a = line.trim().split("\\s+");
			try {
				if (a.length > 1 && a[1].startsWith("/")) {
					command(player(a[0]), line.substring(line.indexOf('/') + 1));
				} else if (!a[0].isEmpty() && !a[0].startsWith("#")) {
					act(a);
				}
			} catch (RuntimeException e) {
				print("  cannot do that: " + e);
			}
		}
	}

	private Player player(String name) {
		Player player = getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private void act(String[] a) {
		if (a[0].equals("join")) {
			World world = getWorld(a.length > 2 ? a[2] : "world");
			Location location = a.length > 5 ? new Location(world, Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])) : new Location(world, 0, 64, 0);
			players.put(a[1].toLowerCase(), new Player(this, a[1], location));
			print("  " + a[1] + " joined at " + location);
			return;
		}
		if (a[0].equals("stop")) {
			stop();
			return;
		}
		Player p = player(a[1]);
		if (a[0].equals("give")) {
			ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1, (short) 0);
			if (a.length > 4) {
				p.getInventory().setItem(Integer.parseInt(a[4]), item);
			} else {
				p.getInventory().addItem(item);
			}
		} else if (a[0].equals("money")) {
			economy.depositPlayer(p.getName(), Double.parseDouble(a[2]));
		} else if (a[0].equals("balance")) {
			print("  " + p.getName() + " has " + economy.getBalance(p.getName()) + " money");
		} else if (a[0].equals("op")) {
			p.setOp(true);
		} else if (a[0].equals("perm")) {
			p.permissions.put(a[2], Boolean.parseBoolean(a[3]));
		} else if (a[0].equals("click")) {
			click(p, a[2], a.length > 3 ? Integer.parseInt(a[3]) : -999);
		} else if (a[0].equals("close")) {
			p.closeInventory();
		} else if (a[0].equals("damage")) {
			pluginManager.callEvent(new EntityDamageEvent(p));
		} else if (a[0].equals("die")) {
			pluginManager.callEvent(new PlayerDeathEvent(p));
		} else if (a[0].equals("quit")) {
			p.closeInventory();
			pluginManager.callEvent(new PlayerQuitEvent(p));
			players.remove(p.getName().toLowerCase());
			print("  " + p.getName() + " left");
		} else if (a[0].equals("drop")) {
			drop(p, Integer.parseInt(a[2]));
		} else if (a[0].equals("tp")) {
			PlayerTeleportEvent event = new PlayerTeleportEvent(p);
			pluginManager.callEvent(event);
			if (event.isCancelled()) {
				print("  " + p.getName() + "'s teleport was cancelled");
			} else {
				p.setLocation(new Location(getWorld(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])));
				print("  " + p.getName() + " is now at " + p.getLocation());
			}
		} else if (a[0].equals("rightclick")) {
			pluginManager.callEvent(new PlayerInteractEntityEvent(p, player(a[2])));
		} else if (a[0].equals("show")) {
			Inventory window = p.getOpenWindow();
			print("  " + p.getName() + "'s window: " + (window == null ? "none" : window.getName() + ": " + window));
			print("  " + p.getName() + "'s inventory: " + p.getInventory());
		} else {
			print("  unknown action " + a[0]);
		}
	}

	private void drop(Player p, int slot) {
		ItemStack item = p.getInventory().getItem(slot);
		if (item == null) {
			print("  nothing to drop");
			return;
		}
		PlayerDropItemEvent event = new PlayerDropItemEvent(p);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			print("  " + p.getName() + "'s drop was cancelled");
		} else {
			p.getInventory().setItem(slot, null);
			p.getWorld().dropItem(p.getLocation(), item);
		}
	}
}
