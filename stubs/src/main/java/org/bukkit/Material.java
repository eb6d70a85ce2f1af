package org.bukkit;

/**
 * Stand-in for Bukkit's Material: the item types the plug-ins and the examples use, with their
 * numeric ids.
 */
public enum Material {
	AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), WOOD(5), GLASS(20), WOOL(35), GOLD_BLOCK(41), IRON_BLOCK(42),
	DIAMOND_BLOCK(57), CACTUS(81), REDSTONE_BLOCK(152), STAINED_GLASS_PANE(160), BARRIER(166), APPLE(260),
	DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), SIGN(323), EMERALD(388), SKULL_ITEM(397);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}
}
