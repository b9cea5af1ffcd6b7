/*
 * Handles the /eparkour command and builds the two chest menus it opens. onCommand turns away
 * non-player senders and players already in a run, and creates a config profile when the player
 * has none. It then picks a branch by argument count: start a run in a chosen mode with its potion
 * effects, open the info or top menu, or send text. The menu titles "Endless Parkour" and "Endless
 * Parkour Top" are the keys EPPlayerBehavior.clickEvent matches to lock those menus and map item
 * clicks back to commands, so they must change together.
 */
package minedex.main;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.SkullType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Command executor that reads and writes player state only through the EndlessParkour instance it
 * is given.
 */
public class EPCommand implements CommandExecutor {

    private EndlessParkour plugin;

    /**
     * Replaced with a new inventory on every openInfo call, so it only ever holds the menu opened
     * last.
     */
    private Inventory mainGUI;

    public EPCommand(EndlessParkour plugin) {
        this.plugin = plugin;
        // Registers this instance as the executor for "eparkour", so constructing it is all that
        // is needed to wire the command.
        plugin.getCommand("eparkour").setExecutor(this);
    }

    /**
     * Builds the 27-slot info menu showing p2's stats and opens it for p; onCommand passes the
     * same player twice for a plain "info".
     */
    private void openInfo(Player p, Player p2) {
        mainGUI = Bukkit.createInventory(p, 27, "Endless Parkour");

        ItemStack emeraldBlock = new ItemStack(Material.EMERALD_BLOCK);
        ItemStack ironIngot = new ItemStack(Material.IRON_INGOT);
        ItemStack goldIngot = new ItemStack(Material.GOLD_INGOT);
        ItemStack brick = new ItemStack(Material.CLAY_BRICK);
        ItemStack diamond = new ItemStack(Material.DIAMOND);
        ItemStack air = new ItemStack(Material.AIR);
        // Created without the player-skull damage value used in openPlayersTop; its SKULL_ITEM
        // type is what clickEvent maps to the top command.
        ItemStack headTop = new ItemStack(Material.SKULL_ITEM);

        // emerald block
        ArrayList<String> emeraldBlockLore = new ArrayList<>();
        ItemMeta emeraldBlockMeta = emeraldBlock.getItemMeta();

        emeraldBlockMeta.setDisplayName("§6Information about §l" + p2.getName() + "§6:");

        // A null attempts value means p2 has no stats yet, so the lore shows a notice in place of
        // record, attempts and total score.
        if(plugin.getAttemptsConfig(p2) == null) {
            emeraldBlockLore.add("§cYou can't see the stats because");
            emeraldBlockLore.add("§cPlayer hasn't started a parkour yet");
        }else {
            emeraldBlockLore.add("§7Record: §8§l" + plugin.getRecordConfig(p2));
            emeraldBlockLore.add("§7Total attempts: §8§l" + plugin.getAttemptsConfig(p2));
            emeraldBlockLore.add("§7Total score: §8§l" + plugin.getTotalScoreConfig(p2));
        }
        emeraldBlockMeta.setLore(emeraldBlockLore);

        emeraldBlock.setItemMeta(emeraldBlockMeta);

        // iron ingot
        ItemMeta ironIngotMeta = ironIngot.getItemMeta();
        ArrayList<String> ironIngotLore = new ArrayList<>();

        ironIngotMeta.setDisplayName("§9§lStandart Mode");
        ironIngotLore.add("§7Classic parkour mode without any effects");
        ironIngotLore.add("§6§lClick to start parkour with this mode");

        ironIngotMeta.setLore(ironIngotLore);

        ironIngot.setItemMeta(ironIngotMeta);

        // gold ingot
        ItemMeta goldIngotMeta = goldIngot.getItemMeta();
        ArrayList<String> goldIngotLore = new ArrayList<>();

        goldIngotMeta.setDisplayName("§9§lWeak Mode");
        goldIngotLore.add("§7You've got weakness and blindness");
        goldIngotLore.add("§6§lClick to start parkour with this mode");

        goldIngotMeta.setLore(goldIngotLore);

        goldIngot.setItemMeta(goldIngotMeta);

        // brick
        ItemMeta brickMeta = brick.getItemMeta();
        ArrayList<String> brickLore = new ArrayList<>();

        assert brickMeta != null;

        brickMeta.setDisplayName("§a§lSpeed Mode");
        brickLore.add("§7You've got Speed II and blocks spawn more far");
        brickLore.add("§6§lClick to start parkour with this mode");

        brickMeta.setLore(brickLore);

        brick.setItemMeta(brickMeta);

        // diamond

        ItemMeta diamondMeta = diamond.getItemMeta();
        ArrayList<String> diamondLore = new ArrayList<>();

        assert diamondMeta != null;

        diamondMeta.setDisplayName("§2§lJump Mode");
        diamondLore.add("§7You've got Speed II and Jump II and blocks spawn belong normal");
        diamondLore.add("§6§lClick to start parkour with this mode");

        diamondMeta.setLore(diamondLore);

        diamond.setItemMeta(diamondMeta);


        // head top
        ItemMeta headTopMeta = headTop.getItemMeta();
        ArrayList<String> headTopLore = new ArrayList<>();

        assert headTopMeta != null;

        headTopMeta.setDisplayName("§e§lPlayers Top");
        headTopLore.add("§6§lClick to open players top");

        headTopMeta.setLore(headTopLore);

        headTop.setItemMeta(headTopMeta);

        // Fills all 27 slots (three rows of nine): stats at index 4, top at 10, the standard, weak
        // and speed items at 12 to 14, and jump at 22; every other slot is air.
        ItemStack[] menuItems = {air, air, air, air, emeraldBlock, air, air, air, air, air, headTop, air, ironIngot, goldIngot, brick, air, air, air, air, air, air, air, diamond, air, air, air, air};

        mainGUI.setContents(menuItems);
        p.openInventory(mainGUI);

    }

    /**
     * Lists one head per score, from the best score down to 1, so the highest appears first, until
     * the 54 slots are full. Score 0 is never listed because the loop stops at i > 0.
     */
    private void openPlayersTop(Player p) {
        Inventory playersTopGUI = Bukkit.createInventory(p, 54, "Endless Parkour Top");

        // Starts empty and gains one element per listed score, so its length is also the count
        // used to stop at 54.
        ItemStack[] menuItems = {};

        for(int i = PlayersTop.getBestScore(); i > 0 && menuItems.length < 54; i--) {
            if(!PlayersTop.hasScore(i)) continue;

            // The damage value SkullType.PLAYER.ordinal() makes this a player head, so the owner
            // set below can give it that player's face.
            ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
            SkullMeta headMeta = (SkullMeta) head.getItemMeta();
            ArrayList<String> headLore = new ArrayList<>();

            String name = PlayersTop.getScoreName(i);

            headMeta.setDisplayName(name);
            @SuppressWarnings("deprecation")
            OfflinePlayer owningPlayer = Bukkit.getOfflinePlayer(name);
            headMeta.setOwningPlayer(owningPlayer);
            headLore.add("§6Best score: §l" + i);

            headMeta.setLore(headLore);

            head.setItemMeta(headMeta);

            // ArrayUtils.add returns a new array one longer. For example, if the best score is 10
            // and only 10, 7 and 3 have names, the heads fill slots 0, 1 and 2 in that order.
            menuItems = (ItemStack[]) ArrayUtils.add(menuItems, head);
        }

        playersTopGUI.setContents(menuItems);
        p.openInventory(playersTopGUI);
        p.updateInventory();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch below needs a Player, so any other sender gets a message and true, which
        // suppresses the usage text.
        if(!(sender instanceof Player)) {
            sender.sendMessage("Only players can start a parkour");
            return true;
        }

        Player p = Bukkit.getPlayer(sender.getName());


        if(label.equalsIgnoreCase("eparkour")) {
            // Blocks every subcommand during a run, info and help included, so a run cannot be
            // restarted or stacked with more effects.
            if(plugin.getIsParkourConfig(p)) {
                p.sendMessage("§cYou can't use this command while doing the parkour");
                return true;
            }

            // Ensures a profile exists before any branch reads or writes the player's config
            // values.
            if(!plugin.getConfig().contains("players." + p.getUniqueId())) {
                plugin.createPlayerProfile(p);
            }

            if(args.length == 0) {
                // No arguments means standard mode: the mode is stored first, then startParkour is
                // called with 2.
                plugin.changeCurModeConfig(p, "standart");
                plugin.startParkour(p, 2);
                return true;
            }

            if(args.length == 1) {
                if(args[0].equalsIgnoreCase("info")) {
                    openInfo(p, p);
                    return true;
                } else if(args[0].equalsIgnoreCase("top")) {
                    openPlayersTop(p);
                    return true;
                } else if(args[0].equalsIgnoreCase("record")) {
                    p.sendMessage("§6Your record is " + plugin.getRecordConfig(p) + " points.");
                    return true;
                } else if(args[0].equalsIgnoreCase("help")) {
                    p.sendMessage("§6§lEndless Parkour by exampleauthor");
                    p.sendMessage("");
                    p.sendMessage("§e§l/eparkour§7 - start parkour with Standart mode");
                    p.sendMessage("§e§l/eparkour info §7- open GUI menu with information");
                    p.sendMessage("§e§l/eparkour info <player> §7- open GUI with another player's information");
                    p.sendMessage("§e§l/eparkour record §7- send messages with your record");
                    p.sendMessage("§e§l/eparkour mode <weak/speed/jump> §7- start parkour with selected mode");
                    p.sendMessage("§e§l/eparkour help §7- show all commands from Endless Parkour");
                    return true;
                }
            }else if(args.length == 2) {
                  if(args[0].equalsIgnoreCase("info")) {
                      @SuppressWarnings("deprecation")
                      OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[1]);

                      // Only online players can be shown, since openInfo takes a Player; an
                      // unknown or offline name gets a message rather than a menu.
                      if(offlinePlayer.isOnline()) {
                          Player p2 = Bukkit.getPlayer(args[1]);

                          openInfo(p, p2);
                          return true;
                      }else {
                          p.sendMessage("§cYou can't open an §l" + args[1] + "§c's inventory, because player if offline");
                          return true;
                      }
                  }else if(args[0].equalsIgnoreCase("mode")) {
                      if(args[1].equalsIgnoreCase("weak")) {
                          // Each mode adds its effects for 9999999 ticks at amplifier 2 before
                          // storing the mode and starting the run; weak passes 2, speed passes 3
                          // and jump passes 4 to startParkour.
                          p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 9999999, 2));
                          p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 9999999, 2));
                          plugin.changeCurModeConfig(p, "weak");
                          plugin.startParkour(p, 2);
                          return true;
                      }else if(args[1].equalsIgnoreCase("speed")) {
                          p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 9999999, 2));
                          plugin.changeCurModeConfig(p, "speed");
                          plugin.startParkour(p, 3);
                          return true;
                      }else if(args[1].equalsIgnoreCase("jump")) {
                          p.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 9999999, 2));
                          p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 9999999, 2));
                          plugin.changeCurModeConfig(p, "jump");
                          plugin.startParkour(p, 4);
                          return true;
                      }
                  }
            }
        }

        // Reached for any unmatched argument count or word, such as "mode fly" or three arguments;
        // returning false makes Bukkit show the command's usage message.
        return false;
    }
}
