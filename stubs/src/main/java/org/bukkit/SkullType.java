// Stand-in for the Bukkit API: skull kinds in their legacy order (the ordinal is the item's damage).
package org.bukkit;

public enum SkullType {
    SKELETON, WITHER, ZOMBIE, PLAYER, CREEPER, DRAGON
}
