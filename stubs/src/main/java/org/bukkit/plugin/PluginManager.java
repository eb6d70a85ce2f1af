package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's PluginManager: loads plug-ins from their plugin.yml, enables and
 * disables them, keeps their commands and listeners and hands events to the listeners.
 */
public class PluginManager {
	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<JavaPlugin, List<Listener>> listeners = new LinkedHashMap<JavaPlugin, List<Listener>>();
	private final Map<String, Command> commands = new LinkedHashMap<String, Command>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/**
	 * Loads a plug-in jar (or classes folder) in a class loader of its own, which looks in the
	 * plug-in first, so each load starts with fresh static state.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null && !name.startsWith("java.")) {
						try {
							c = findClass(name);
						} catch (ClassNotFoundException e) {
							// not in the plug-in: the server's class
						}
					}
					return c != null ? c : super.loadClass(name, resolve);
				}
			}
		};
		InputStream in = loader.findResource("plugin.yml").openStream();
		PluginDescriptionFile description = new PluginDescriptionFile((Map<String, Object>) new Yaml().load(in));
		in.close();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description);
		for (String name : description.getCommands().keySet()) {
			commands.put(name.toLowerCase(), new Command(name, plugin));
		}
		plugins.add(plugin);
		return plugin;
	}

	public void enablePlugin(JavaPlugin plugin) {
		if (!plugin.isEnabled()) {
			plugin.setEnabled(true);
			plugin.onEnable();
		}
	}

	/**
	 * Calls onDisable, marks the plug-in disabled and drops its listeners and commands.
	 */
	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			plugin.setEnabled(false);
			plugin.onDisable();
			listeners.remove(plugin);
			commands.values().removeIf(c -> c.getPlugin() == plugin);
			System.out.println("[" + plugin.getDescription().getName() + "] disabled");
		}
	}

	public JavaPlugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getDescription().getName().equalsIgnoreCase(name)) {
				return plugin;
			}
		}
		return null;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	public Command getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/**
	 * The default that a loaded plugin.yml gives the permission; "op" where none declares it.
	 */
	public String getPermissionDefault(String permission) {
		for (JavaPlugin plugin : plugins) {
			String def = plugin.getDescription().getPermissionDefault(permission);
			if (def != null) {
				return def;
			}
		}
		return "op";
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		if (!listeners.containsKey(plugin)) {
			listeners.put(plugin, new ArrayList<Listener>());
		}
		listeners.get(plugin).add(listener);
	}

	/**
	 * Calls every @EventHandler method whose parameter takes this event. A handler that throws is
	 * reported and the others still run, as on the real server.
	 */
	public void callEvent(Event event) {
		for (List<Listener> list : new ArrayList<List<Listener>>(listeners.values())) {
			for (Listener listener : list) {
				for (Method m : listener.getClass().getMethods()) {
					if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1
							&& m.getParameterTypes()[0].isInstance(event)) {
						try {
							m.invoke(listener, event);
						} catch (InvocationTargetException e) {
							System.out.println("Could not pass event " + event.getClass().getSimpleName() + ": " + e.getCause());
							e.getCause().printStackTrace(System.out);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		}
	}
}
