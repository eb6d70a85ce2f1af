package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a Bukkit world: a name and the items dropped on its ground.
 */
public class World {
	private final String name;
	public final List<ItemStack> dropped = new ArrayList<ItemStack>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void dropItem(Location location, ItemStack item) {
		dropped.add(item.clone());
		Server.print("  " + item + " dropped at " + location);
	}
}
