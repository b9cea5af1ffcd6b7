// Stand-in for the Bukkit API: a tree of values addressed by dotted paths, saved as YAML through
// SnakeYAML. A Location is written as a map marked "==: org.bukkit.Location" and read back as one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private static final String LOCATION = "org.bukkit.Location";

    private Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new FileConfiguration();
        }
        defaults.set(path, value);
    }

    /** The value set at path, not looking at the defaults. */
    private Object find(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    /** The value at path, or the default's when none is set; a section is a Map. */
    public Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        // Defaults are never consulted here; in Bukkit, turning copyDefaults on makes isSet count
        // default values too.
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
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean otherwise) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : otherwise;
    }

    /** Sets the value at path, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public void load(Reader reader) {
        Object data = new Yaml().load(reader);
        // A YAML document whose top level is not a map leaves an empty tree here, where Bukkit's
        // YamlConfiguration throws InvalidConfigurationException.
        root = data instanceof Map ? asSection((Map<?, ?>) data) : new LinkedHashMap<>();
    }

    /** Writes the values, and the defaults under them when copyDefaults is on. */
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Map<String, Object> values = options.copyDefaults() && defaults != null ? merge(defaults.root, root) : root;
        String header = options.header() == null ? "" : "# " + options.header().replace("\n", "\n# ") + "\n";
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = header + new Yaml(style).dump(toYaml(values));
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> under, Map<String, Object> over) {
        Map<String, Object> merged = new LinkedHashMap<>(under);
        for (Map.Entry<String, Object> entry : over.entrySet()) {
            Object below = merged.get(entry.getKey());
            merged.put(entry.getKey(), below instanceof Map && entry.getValue() instanceof Map
                    ? merge((Map<String, Object>) below, (Map<String, Object>) entry.getValue()) : entry.getValue());
        }
        return merged;
    }

    private static Object toYaml(Object value) {
        if (!(value instanceof Map || value instanceof Location)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Location) {
            Location location = (Location) value;
            map.put("==", LOCATION);
            map.put("world", location.getWorld().getName());
            map.put("x", location.getX());
            map.put("y", location.getY());
            map.put("z", location.getZ());
            return map;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put(entry.getKey().toString(), toYaml(entry.getValue()));
        }
        return map;
    }

    /** A loaded map with its keys as strings and its marked Locations made back into Locations. */
    private static Map<String, Object> asSection(Map<?, ?> map) {
        Map<String, Object> section = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                Map<?, ?> child = (Map<?, ?>) value;
                value = LOCATION.equals(child.get("==")) ? new Location(Bukkit.getServer().getWorld((String) child.get("world")),
                        ((Number) child.get("x")).doubleValue(), ((Number) child.get("y")).doubleValue(),
                        ((Number) child.get("z")).doubleValue()) : asSection(child);
            }
            section.put(String.valueOf(entry.getKey()), value);
        }
        return section;
    }
}
