package org.bukkit.inventory.meta;

/**
 * Stand-in for Bukkit's SkullMeta: a head's owner.
 */
public class SkullMeta extends ItemMeta {
	private String owner;

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
