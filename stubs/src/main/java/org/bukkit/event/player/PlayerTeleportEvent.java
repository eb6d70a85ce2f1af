package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's PlayerTeleportEvent.
 */
public class PlayerTeleportEvent extends PlayerEvent {
	/**
	 * Unlike Bukkit, this holds no from, to or cause.
	 */
	public PlayerTeleportEvent(Player player) {
		super(player);
	}
}
