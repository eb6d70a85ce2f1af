package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration. Paths split on dots, and an empty segment is a key of
 * its own; SnakeYAML reads and writes the file. A path that is not set reads its default, and with
 * copyDefaults the defaults of unset paths are written too.
 */
@SuppressWarnings("unchecked")
public class YamlConfiguration {
	private Map<String, Object> root = new LinkedHashMap<String, Object>();
	private String header;
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	/**
	 * Empty when the file is absent.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				Object data = new Yaml().load(in);
				if (data instanceof Map) {
					config.root = (Map<String, Object>) data;
				}
			} catch (IOException e) {
				System.out.println("Cannot load " + file + ": " + e);
			}
		}
		return config;
	}

	/**
	 * Writes the header as "# " lines, then the values; creates the folder.
	 */
	public void save(File file) throws IOException {
		for (Map.Entry<String, Object> d : defaults.entrySet()) {
			if (copyDefaults && !isSet(d.getKey())) {
				set(d.getKey(), d.getValue());
			}
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String text = new Yaml(options).dump(root);
		if (header != null) {
			text = "# " + header.replace("\n", "\n# ") + "\n\n" + text;
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			out.write(text);
		}
	}

	public YamlConfiguration options() {
		return this;
	}

	public YamlConfiguration header(String header) {
		this.header = header;
		return this;
	}

	public YamlConfiguration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public Object get(String path) {
		Object value = find(path);
		return value == null ? defaults.get(path) : value;
	}

	private Object find(String path) {
		Object value = root;
		for (String key : path.split("\\.", -1)) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<String, Object>) value).get(key);
		}
		return value;
	}

	/**
	 * A null value removes the key.
	 */
	public void set(String path, Object value) {
		String[] keys = path.split("\\.", -1);
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}

	/**
	 * Only what the file or a set call holds, not the defaults.
	 */
	public boolean isSet(String path) {
		return find(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * A new mutable list; empty when the path holds no list.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object o : (List<Object>) value) {
				list.add(String.valueOf(o));
			}
		}
		return list;
	}
}
