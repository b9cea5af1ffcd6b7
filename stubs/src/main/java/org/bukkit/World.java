// Stand-in for the Bukkit API: a world that keeps block types; ground below y 64, air above.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public class World {

    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Material getType(int x, int y, int z) {
        Material type = blocks.get(x + " " + y + " " + z);
        return type != null ? type : y < 64 ? Material.STONE : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + " " + y + " " + z, type);
        Bukkit.getServer().show("[" + name + "] " + x + " " + y + " " + z + " " + type);
    }
}
