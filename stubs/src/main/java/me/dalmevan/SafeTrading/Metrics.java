package me.dalmevan.SafeTrading;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the statistics class that the editions create: the statistics server cannot be
 * had, so it sends nothing.
 */
public class Metrics {
	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public void start() {
	}
}
