package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's EntityDamageEvent.
 */
public class EntityDamageEvent extends Event {
	private final Entity entity;

	/**
	 * Unlike Bukkit, this takes only the entity: no damage cause or amount.
	 */
	public EntityDamageEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}
}
