package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for Bukkit's InventoryClickEvent. The clicked slot is read anew at each call of
 * getCurrentItem: AIR when empty, null for a click outside the window.
 */
public class InventoryClickEvent extends Event {
	private final Player player;
	private final Inventory top;
	private final Inventory clicked;
	private final int slot;
	private final InventoryType.SlotType slotType;

	public InventoryClickEvent(Player player, Inventory top, Inventory clicked, int slot, InventoryType.SlotType slotType) {
		this.player = player;
		this.top = top;
		this.clicked = clicked;
		this.slot = slot;
		this.slotType = slotType;
	}

	public Player getWhoClicked() {
		return player;
	}

	public Inventory getInventory() {
		return top;
	}

	public Inventory getClickedInventory() {
		return clicked;
	}

	public int getSlot() {
		return slot;
	}

	public InventoryType.SlotType getSlotType() {
		return slotType;
	}

	public ItemStack getCurrentItem() {
		if (clicked == null) {
			return null;
		}
		ItemStack item = clicked.getItem(slot);
		return item == null ? new ItemStack(Material.AIR) : item;
	}
}
