// Stand-in for the Bukkit API: a head item's meta, with the player whose head it shows.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public String toString() {
        return owner == null ? super.toString() : super.toString() + " head of " + owner.getName();
    }
}
