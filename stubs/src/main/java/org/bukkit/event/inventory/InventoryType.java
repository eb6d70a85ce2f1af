package org.bukkit.event.inventory;

/**
 * Stand-in for Bukkit's InventoryType: only the slot types.
 */
public class InventoryType {
	public enum SlotType {
		CONTAINER, QUICKBAR, OUTSIDE
	}
}
