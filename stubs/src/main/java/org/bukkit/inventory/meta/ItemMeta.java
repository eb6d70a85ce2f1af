/*
 * A plain class here, where Bukkit's ItemMeta is an interface.
 */
package org.bukkit.inventory.meta;

/**
 * Stand-in for Bukkit's ItemMeta: the display name.
 */
public class ItemMeta implements Cloneable {
	private String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ItemMeta clone() {
		try {
			return (ItemMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
