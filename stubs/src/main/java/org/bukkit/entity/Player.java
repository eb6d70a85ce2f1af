package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a Bukkit player: a name, a 36-slot inventory (0-8 the hotbar, the held item in
 * slot 0), a location, the window they have open and every message they were sent.
 */
public class Player extends Entity implements CommandSender {
	private final Server server;
	private final String name;
	private final UUID uuid = UUID.randomUUID();
	private final Inventory inventory = new Inventory("Inventory", 36);
	private Inventory window;
	private Location location;
	private boolean op;
	public final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	public final List<String> messages = new ArrayList<String>();

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		ItemStack held = inventory.getItem(0);
		return held == null ? new ItemStack(Material.AIR) : held;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void sendMessage(String message) {
		messages.add(message);
		Server.print("  [" + name + "] " + message);
	}

	/**
	 * A grant or denial given to this player wins; else the default in plugin.yml (true, false,
	 * op, not op); an unknown permission is for operators only.
	 */
	public boolean hasPermission(String permission) {
		if (permissions.containsKey(permission)) {
			return permissions.get(permission);
		}
		String def = server.getPluginManager().getPermissionDefault(permission);
		return def.equals("true") || (def.equals("op") && op) || (def.equals("not op") && !op);
	}

	public boolean performCommand(String command) {
		return server.command(this, command);
	}

	public Inventory getOpenWindow() {
		return window;
	}

	/**
	 * A window that is already open is closed first, as the real server does.
	 */
	public void openInventory(Inventory inventory) {
		closeInventory();
		window = inventory;
		Server.print("  " + name + " sees the window " + inventory.getName());
	}

	public void closeInventory() {
		if (window == null) {
			return;
		}
		Inventory closed = window;
		window = null;
		Server.print("  " + name + "'s window " + closed.getName() + " closed");
		server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
	}

	public void updateInventory() {
	}
}
