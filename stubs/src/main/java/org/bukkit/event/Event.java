package org.bukkit.event;

/**
 * Stand-in for Bukkit's Event; every event here can be cancelled.
 */
public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
