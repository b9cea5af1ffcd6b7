/*
 * Listens for player events and applies them to whoever is in a parkour run. Leaving the server
 * during a run counts as a loss. Block breaking and placing are cancelled during a run, and clicks
 * in the two menus EPCommand opens are always cancelled; an item click there is mapped to the
 * matching /eparkour command. On each move, standing on the stored last block raises the score by
 * one, may grant a reward and creates the next block, while dropping two or more blocks below it
 * ends the run.
 */
package minedex.main;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

public class EPPlayerBehavior implements Listener {

    private EndlessParkour plugin;

    private Inventory mainGUI;

    public EPPlayerBehavior(EndlessParkour plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        if(plugin.getIsParkourConfig(p)) plugin.playerLose(p);
    }

    @EventHandler
    public void clickEvent(InventoryClickEvent e) {
        // Casts without a check, so the clicker is assumed to be a player.
        Player p = (Player) e.getWhoClicked();

        // The title is the only thing that identifies the info menu, so it must match the string
        // in EPCommand.openInfo exactly.
        if(e.getView().getTitle().equals("Endless Parkour")) {
            // clicks outside the inventory have no item
            if(e.getCurrentItem() != null) {
                if(e.getCurrentItem().getType() == Material.IRON_INGOT) {
                    p.closeInventory();
                    // Dispatching the command sends the click through EPCommand.onCommand, so its
                    // in-run check and profile creation still apply.
                    Bukkit.dispatchCommand(p, "eparkour");
                }else if(e.getCurrentItem().getType() == Material.GOLD_INGOT) {
                    p.closeInventory();
                    Bukkit.dispatchCommand(p, "eparkour mode weak");
                }else if(e.getCurrentItem().getType() == Material.CLAY_BRICK) {
                    p.closeInventory();
                    Bukkit.dispatchCommand(p, "eparkour mode speed");
                }else if(e.getCurrentItem().getType() == Material.DIAMOND) {
                    p.closeInventory();
                    Bukkit.dispatchCommand(p, "eparkour mode jump");
                }else if(e.getCurrentItem().getType() == Material.SKULL_ITEM) {
                    p.closeInventory();
                    Bukkit.dispatchCommand(p, "eparkour top");
                }
            }

            // Cancelled after the dispatch for every click in this menu, including empty slots, so
            // no item can be taken out.
            e.setCancelled(true);
        }

        if(e.getView().getTitle().equals("Endless Parkour Top")) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();

        if(plugin.getIsParkourConfig(p)) {
                Location lastBlockLoc = (Location) plugin.getConfig().get("players." + p.getUniqueId() + ".lastBlockLoc");
                // This is the block just under the player's feet.
                Location blockUnderPLoc = p.getLocation().subtract(0, 1, 0);



                if(lastBlockLoc != null) {


                    // Compares whole block coordinates, so any position within the block's column
                    // counts: a player at y 65.0 gives 64 under the feet, matching a block stored
                    // at 64.
                    if(blockUnderPLoc.getBlockX() == lastBlockLoc.getBlockX() && blockUnderPLoc.getBlockY() == lastBlockLoc.getBlockY() && blockUnderPLoc.getBlockZ() == lastBlockLoc.getBlockZ()) {
                        // The score is read back as text. parseInt throws if the value is not a
                        // number.
                        plugin.changeScoreConfig(p, (Integer.parseInt(plugin.getScoreConfig(p)) + 1));

                        // Looked up with the score just raised, so reaching 10 checks the reward
                        // for 10.
                        String rewardInfo = plugin.getRewardConfig(p, plugin.getScoreConfig(p));
                        if(rewardInfo != null) {
                            if(plugin.checkRewardAvailable(plugin.getScoreConfig(p), plugin.getCurModeConfig(p))) {
                                // Reads the command and, below, the message from rewards.<score>
                                // using the stored score; %player% becomes the player's name and
                                // the command runs as the console.
                                String command = plugin.getConfig().getString("rewards." + plugin.getConfig().getInt("players." + p.getUniqueId() + ".score") + ".command");

                                if(command.contains("%player%")) {
                                    command = command.replace("%player%", p.getName());
                                }


                                // rewards.<score>.message / rewards.<score>.command

                                p.sendMessage(Objects.requireNonNull(plugin.getConfig().getString("rewards." + plugin.getConfig().getInt("players." + p.getUniqueId() + ".score") + ".message")));
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                            }
                        }

                        p.sendMessage("§6Your score is " + plugin.getScoreConfig(p));
                        plugin.nextBlockCreation(blockUnderPLoc, e.getPlayer(), plugin.getModeConfig(p));
                    }

                    // Read again after the scoring step instead of reusing lastBlockLoc, so the
                    // fall check uses whatever location is stored now.
                    Location lbLoc = (Location) plugin.getConfig().get("players." + p.getUniqueId() + ".lastBlockLoc");

                    // A drop of two or more ends the run: with the block at y 64, a player at y 62
                    // gives 2 and loses, while one standing on it at y 65 gives -1.
                    if(lbLoc.getY() - p.getLocation().getY() >= 2) {
                        plugin.playerLose(p);
                    }
                }
        }
    }



    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();

        if(plugin.getIsParkourConfig(p)) {
            // Cancelling block changes during a run keeps the player from building or removing
            // course blocks.
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();

        if(plugin.getIsParkourConfig(p)) {
            e.setCancelled(true);
        }
    }
}
