package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: an asynchronous task runs on a thread of its own.
 */
public class BukkitScheduler {
	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		Thread thread = new Thread(task, plugin.getDescription().getName() + " task");
		thread.setDaemon(true);
		thread.start();
	}
}
