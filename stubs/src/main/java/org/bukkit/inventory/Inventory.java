package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for a Bukkit inventory. setItem stores a copy, and null or AIR empties the slot;
 * getItem returns null for an empty slot, else the stored stack itself.
 */
public class Inventory {
	private final String name;
	private final ItemStack[] items;

	public Inventory(String name, int size) {
		this.name = name;
		this.items = new ItemStack[size];
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
	}

	/**
	 * The first empty slot, or -1 when the inventory is full.
	 */
	public int firstEmpty() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each stack goes into the first empty slot; what finds none is not added.
	 */
	public void addItem(ItemStack... add) {
		for (ItemStack item : add) {
			int slot = firstEmpty();
			if (slot != -1) {
				setItem(slot, item);
			}
		}
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				b.append(b.length() == 0 ? "" : ", ").append(i).append("=").append(items[i]);
			}
		}
		return b.length() == 0 ? "empty" : b.toString();
	}
}
