/*
 * Runs an endless parkour game that places one block at a time ahead of a player and keeps
 * per-player state under players.<uuid> in the plugin config. startParkour resets a run and calls
 * nextBlockCreation for the first block. nextBlockCreation places each further block from the
 * current one. playerLose ends the run, updates the leaderboard held by PlayersTop and puts the
 * replaced blocks back. Between calls, the config holds the two most recent block locations and
 * the materials they replaced, and every modifier writes the file at once with saveConfig.
 */
package minedex.main;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;


public class EndlessParkour extends JavaPlugin implements Listener {

    /**
     * PlayersTop.setup must run before its get and save calls, because they use the static file
     * and configuration that setup fills in. updateConfig fills missing keys only in memory; they
     * reach disk with the next saveConfig.
     */
    @Override
    public void onEnable() {

        // Load the EPCommand
        EPCommand ec = new EPCommand(this);

        // Load the EPPlayerBehavior (all events)
        EPPlayerBehavior events = new EPPlayerBehavior(this);

        // bStats
        int pluginId = 8094;
        Metrics metrics = new Metrics(this, pluginId);

        // Register all events
        PluginManager pm = Bukkit.getServer().getPluginManager();
        pm.registerEvents(events, this);

        // playersTopConfig.yml
        PlayersTop.setup();
        PlayersTop.get().options().copyDefaults(true);
        PlayersTop.save();

        // config.yml
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        updateConfig();

    }

    /**
     * saveDefaultConfig writes the bundled config.yml only when no file exists. Player data is
     * already on disk, because each modifier calls saveConfig itself.
     */
    @Override
    public void onDisable() {
        //Fired when the server stops and disables all plugins
        saveDefaultConfig();
    }

    //*******************************
    // Creator
    //*******************************


    public void createPlayerProfile(Player p) {
        // Both material keys start as the configured block name, so Material.valueOf in playerLose
        // and nextBlockCreation gets a valid name before any block is placed. The null locations
        // mean nothing is restored yet.
        getConfig().set("players." + p.getUniqueId() + ".isParkour", false);
        getConfig().set("players." + p.getUniqueId() + ".lastBlockLoc", null);
        getConfig().set("players." + p.getUniqueId() + ".prevLastBlockLoc", null);
        getConfig().set("players." + p.getUniqueId() + ".lastBlockMat", getBlockConfig());
        getConfig().set("players." + p.getUniqueId() + ".prevLastBlockMat", getBlockConfig());
        getConfig().set("players." + p.getUniqueId() + ".score", 0);
        getConfig().set("players." + p.getUniqueId() + ".record", 0);
        getConfig().set("players." + p.getUniqueId() + ".attempts", 0);
        getConfig().set("players." + p.getUniqueId() + ".blocks", 0);
        saveConfig();
    }

    //************************************
    //Updater
    //************************************

    public void updateConfig() {
        // Each default is set only when its key is absent, so values already in config.yml are
        // kept. The default rewards section holds one entry keyed by score 1.
        if(!getConfig().contains("worlds")) { getConfig().set("worlds.world", true); }
        if(!getConfig().contains("parkourBlock")) { getConfig().set("parkourBlock", "IRON_BLOCK"); }
        if(!getConfig().contains("rewards")) {
            getConfig().set("rewards.1.command", "/bc Hello");
            getConfig().set("rewards.1.message", "Test message. You can edit it config.yml");
            getConfig().set("rewards.1.mode", "any");
        }
    }

    //***********************************
    //Modifiers
    //***********************************

    public void startParkourConfig(Player p, boolean isParkour) {
        getConfig().set("players." + p.getUniqueId() + ".isParkour", isParkour);
        saveConfig();
    }

    public void changeScoreConfig(Player p, Integer score) {
        getConfig().set("players." + p.getUniqueId() + ".score", score);
        saveConfig();
    }

    public void changeModeConfig(Player p, Integer mode) {
        getConfig().set("players." + p.getUniqueId() + ".mode", mode);
        saveConfig();
    }

    public void changeRecordConfig(Player p, Integer record) {
        getConfig().set("players." + p.getUniqueId() + ".record", record);
        saveConfig();
    }
    public void changeCurModeConfig(Player p, String mode) {
        getConfig().set("players." + p.getUniqueId() + ".curMode", mode);
        saveConfig();
    }

    public void addAttemptConfig(Player p) {
        // getInt yields 0 for a missing key, so the first attempt stores 1.
        getConfig().set("players." + p.getUniqueId() + ".attempts", getConfig().getInt("players." + p.getUniqueId() + ".attempts") + 1);
        saveConfig();
    }

    public void addTotalScoreConfig(Player p) {
        getConfig().set("players." + p.getUniqueId() + ".blocks", getConfig().getInt("players." + p.getUniqueId() + ".blocks") + 1);
        saveConfig();
    }


    //*************************************
    //Getters
    //*************************************

    public boolean getIsParkourConfig(Player p) {
        return getConfig().getBoolean("players." + p.getUniqueId() + ".isParkour");
    }

    /**
     * A number read back with getString comes as its text form, or null when the key is absent;
     * playerLose parses these values with Integer.parseInt.
     */
    public String getAttemptsConfig(Player p) {
        return getConfig().getString("players." + p.getUniqueId() + ".attempts");
    }

    public String getBlockConfig() {
        if (getConfig().contains("parkourBlock")) {
            return getConfig().getString("parkourBlock");
        }
        else return "IRON_BLOCK";
    }

    public String getRecordConfig(Player p) {
        return getConfig().getString("players." + p.getUniqueId() + ".record");
    }

    public String getScoreConfig(Player p) {
        return getConfig().getString("players." + p.getUniqueId() + ".score");
    }

    public String getTotalScoreConfig(Player p) {
        return getConfig().getString("players." + p.getUniqueId() + ".blocks");
    }

    public Integer getModeConfig(Player p) {
        return getConfig().getInt("players." + p.getUniqueId() + ".mode");
    }

    public String getCurModeConfig(Player p) {
        return getConfig().getString("players." + p.getUniqueId() + ".curMode");
    }

    public String getRewardConfig(Player p, String score) {
        return getConfig().getString("rewards." + score);
    }

    /**
     * getBoolean is false for a world not listed under worlds, so only worlds set to true allow
     * parkour.
     */
    public boolean getWorldAvailable(String world) {
        return getConfig().getBoolean("worlds." + world);
    }


    //**************************************
    //main loser
    //**************************************
    // При поражении все сбрасывается
    public void playerLose(Player p) {

        // Сохрание старых значений для восстановления
        Location lastBlockLoc = (Location) getConfig().get("players." + p.getUniqueId() + ".lastBlockLoc");
        Location prevLastBlockLoc = (Location) getConfig().get("players." + p.getUniqueId() + ".prevLastBlockLoc");
        // These names must already be stored, by createPlayerProfile or an earlier run, or valueOf
        // fails.
        Material prevLastBlockMat = Material.valueOf(getConfig().getString("players." + p.getUniqueId() + ".prevLastBlockMat"));
        Material lastBlockMat = Material.valueOf(getConfig().getString("players." + p.getUniqueId() + ".lastBlockMat"));


        // Сброс парклура
        startParkourConfig(p, false);

        // Сброс эффектов
        for (PotionEffect effect : p.getActivePotionEffects())
            p.removePotionEffect(effect.getType());


        // System message
        p.sendMessage("§6You felt from the parkour.");

        // PlayersTopConfig edit (если у игрока новый рекорд)
        Integer score = Integer.parseInt(getScoreConfig(p));
        String record = getRecordConfig(p);

        // The leaderboard is keyed by score value with one name under each key. Example: with
        // record 5 and score 8, key 5 is removed if it holds this player's name, 8.name is set to
        // the player, and bestscore becomes 8 if the stored value is 8 or less. Two players with
        // equal scores share one key, so the later one replaces the name.
        if (score > Integer.parseInt(record)) {
            if (PlayersTop.get().contains(record)) {
                // Only the player's own old entry is removed; a key 5 holding another player's
                // name stays.
                if (PlayersTop.get().getString(record + ".name").equals(p.getName())) {
                    PlayersTop.get().set(record, null);
                }
            }
            PlayersTop.get().set(score + ".name", p.getName());
            PlayersTop.save();

            if (PlayersTop.get().contains("bestscore")) {
                if (PlayersTop.get().getInt("bestscore") <= score) {
                    PlayersTop.get().set("bestscore", score);
                    PlayersTop.save();
                }
            }
            else {
                PlayersTop.get().set("bestscore", score);
                PlayersTop.save();
            }

            // Re-reads the file just saved, so later reads see the written entries.
            PlayersTop.reload();
            changeRecordConfig(p, Integer.parseInt(getScoreConfig(p)));
            p.sendMessage("§aYou broke the record. Your new record is " + Integer.parseInt(getRecordConfig(p)) + " points");
        }


        //Вернуть прежние блоки на места последних поставленных
        if (getConfig().get("players." + p.getUniqueId() + ".prevLastBlockLoc") != null) {
            // The block from two placements back is restored first, then the newest one, each to
            // the material it had before the parkour block replaced it.
            prevLastBlockLoc.getBlock().setType(prevLastBlockMat);
        } if (getConfig().get("players." + p.getUniqueId() + ".lastBlockLoc") != null) {
            lastBlockLoc.getBlock().setType(lastBlockMat);
        }
        // The spots are put back once; the next run must not restore them again.
        getConfig().set("players." + p.getUniqueId() + ".prevLastBlockLoc", null);
        getConfig().set("players." + p.getUniqueId() + ".lastBlockLoc", null);
        saveConfig();
    }


    //**************************
    //Parkour
    //**************************

    
    //Запуск паркура
    public void startParkour(Player p, Integer mode) {
        if (!getWorldAvailable(p.getWorld().getName())) {
            p.sendMessage("§cThis world is not available for parkour");
            return;
        }
        // subtract changes the new Location returned by getLocation. nextBlockCreation then shifts
        // this same object in place.
        Location blockUnderPLoc = p.getLocation().subtract(0,1,0); //Локация блока под игроком при старте


        startParkourConfig(p, true);
        changeScoreConfig(p, 0);
        addAttemptConfig(p);
        changeModeConfig(p, mode);
        nextBlockCreation(blockUnderPLoc, p, mode); //поставить первый блок относительно блока под игроком
    }


    // Создание следующего блока
    public void nextBlockCreation(Location currentPos, Player p, Integer mode) {

        Location prevLastBlockLoc = (Location)  getConfig().get("players." + p.getUniqueId() + ".prevLastBlockLoc");
        // These values are read before the shift below. valueOf runs before the null check, so
        // prevLastBlockMat must hold a valid material name.
        Material prevLastBlockMat = Material.valueOf(getConfig().getString("players." + p.getUniqueId() + ".prevLastBlockMat"));
        // Each roll is 0, 1 or 2; mapping 2 to -1 below gives an offset of -1, 0 or 1 on each
        // axis.
        Integer nextX = (int)(Math.random()*3);
        Integer nextZ = (int)(Math.random()*3);


        //Удаление старого блока
        if (getConfig().get("players." + p.getUniqueId() + ".prevLastBlockMat") != null && getConfig().get("players." + p.getUniqueId() + ".prevLastBlockLoc") != null) {
            // Restoring the block from two placements back means at most two generated blocks
            // stand at once.
            prevLastBlockLoc.getBlock().setType(prevLastBlockMat);
        }


        // Рандом
        if (nextX == 2) {nextX = -1;}
        if (nextZ == 2) {nextZ = -1;}
        if (nextX == 0 && nextZ == 0) {nextX = 1;}   // блок не ставится прямо над предыдущим
        // Example: with mode 2, a roll of (2, 0) becomes (-1, 0) and then (-2, 0). Since (0, 0)
        // was turned into (1, 0), the offset (2, 0) comes from two of the nine rolls.
        nextX *= mode;
        nextZ *= mode;



        // getBlockX floors the coordinate, and currentPos itself is changed. Example: from block
        // (10, 64, 10) with offset (0, 1), the next block is (10, 65, 11); Y always rises by one.
        currentPos.setX(currentPos.getBlockX() + nextX);
        currentPos.setY(currentPos.getBlockY() + 1);
        currentPos.setZ(currentPos.getBlockZ() + nextZ);


        // Сохранение прошлого блока для удаления при последующей генерации
        getConfig().set("players." + p.getUniqueId() + ".prevLastBlockMat", getConfig().get("players." + p.getUniqueId() + ".lastBlockMat"));
        getConfig().set("players." + p.getUniqueId() + ".lastBlockMat", currentPos.getBlock().getType().name());

        getConfig().set("players." + p.getUniqueId() + ".prevLastBlockLoc", getConfig().get("players." + p.getUniqueId() + ".lastBlockLoc"));
        getConfig().set("players." + p.getUniqueId() + ".lastBlockLoc", currentPos);
        saveConfig();



        currentPos.getBlock().setType(Material.getMaterial(getBlockConfig()));
        // The block count also counts the first block placed by startParkour.
        addTotalScoreConfig(p);
    }

    /**
     * Mode any matches every mode, and other modes are compared ignoring case. The method expects
     * rewards.<score>.mode to exist, since rewardMode is used without a null check.
     */
    public boolean checkRewardAvailable(String score, String curMode) {
        String rewardMode = this.getConfig().getString("rewards." + score + ".mode");
        if (rewardMode.equalsIgnoreCase("any")) {
            return true;
        }
        return rewardMode.equalsIgnoreCase(curMode);
    }
}
