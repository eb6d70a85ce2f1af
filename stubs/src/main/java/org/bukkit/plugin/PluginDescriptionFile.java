package org.bukkit.plugin;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Bukkit's PluginDescriptionFile: what plugin.yml says.
 */
public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(Map<String, Object> yml) {
		this.yml = yml;
	}

	/**
	 * A missing key gives the text "null" here, where Bukkit rejects a plugin.yml without a name,
	 * main or version.
	 */
	public String getName() {
		return String.valueOf(yml.get("name"));
	}

	public String getMain() {
		return String.valueOf(yml.get("main"));
	}

	public String getVersion() {
		return String.valueOf(yml.get("version"));
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getCommands() {
		Object commands = yml.get("commands");
		return commands instanceof Map ? (Map<String, Object>) commands : Collections.<String, Object>emptyMap();
	}

	/**
	 * The default of a permission declared here, or null.
	 */
	public String getPermissionDefault(String permission) {
		Object permissions = yml.get("permissions");
		Object declared = permissions instanceof Map ? ((Map<?, ?>) permissions).get(permission) : null;
		Object def = declared instanceof Map ? ((Map<?, ?>) declared).get("default") : null;
		return def == null ? null : String.valueOf(def);
	}
}
