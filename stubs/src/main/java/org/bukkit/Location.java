package org.bukkit;

/**
 * Stand-in for Bukkit's Location: a world and a point in it.
 */
public class Location {
	private final World world;
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	/**
	 * Like the real server, refuses to measure between two worlds.
	 */
	public double distance(Location o) {
		if (o.world != world) {
			throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + o.world.getName());
		}
		return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
	}

	public String toString() {
		return world.getName() + " " + x + " " + y + " " + z;
	}
}
