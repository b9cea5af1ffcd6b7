// Stand-in for the Bukkit API: the legacy (1.12) materials the plug-in names, and the ground.
package org.bukkit;

public enum Material {
    AIR, STONE, IRON_BLOCK, EMERALD_BLOCK, IRON_INGOT, GOLD_INGOT, CLAY_BRICK, DIAMOND, SKULL_ITEM;

    /** The material of that name, or null when there is none. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
