package org.bukkit.entity;

/**
 * Stand-in for Bukkit's Entity; players are the only entities here.
 */
public class Entity {
}
