// Stand-in for the Bukkit API: an online player with a location, potion effects and an open inventory.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends OfflinePlayer implements CommandSender {

    private Location location;
    private InventoryView openInventory;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public Player(String name, Location location) {
        super(name);
        this.location = location;
    }

    public void sendMessage(String message) {
        // Prints the text with the player's name in front through the server, where Bukkit sends
        // it to the player's chat.
        Bukkit.getServer().show("[" + getName() + "] " + message);
    }

    /** A copy: changing it does not move the player. */
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location location) {
        // Returns nothing and raises no teleport event, unlike Bukkit, which returns whether the
        // teleport took place.
        this.location = location;
    }

    /** Opens the inventory and prints its title and each slot that holds an item. */
    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        sendMessage("opens " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() != org.bukkit.Material.AIR) {
                sendMessage("  " + slot + " " + item);
            }
        }
        return openInventory;
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
    }

    /**
     * Does nothing here, where Bukkit resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        sendMessage("gets " + effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) {
            sendMessage("loses " + type);
        }
    }
}
