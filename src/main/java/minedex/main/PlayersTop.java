/*
 * Keeps the leaderboard file playersTopConfig.yml in static fields. setup must run first to find
 * the file and load it; get, save and reload then work on that one loaded configuration. Entries
 * are keyed by score with a name beneath each, plus a bestscore key.
 */
package minedex.main;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class PlayersTop {

    private static File file;
    private static FileConfiguration playersTop;

    public static void setup() {

        // The plugin is looked up by the name EndlessParkour, and the file goes into its data
        // folder.
        Plugin p = Bukkit.getServer().getPluginManager().getPlugin("EndlessParkour");


        file = new File(p.getDataFolder(), "playersTopConfig.yml");

        if (!file.exists()) {



            try {
               // An empty file is created if none exists, and loading below runs even if creation
               // throws.
               file.createNewFile();

            } catch (IOException e) {


            }

        }

        playersTop = YamlConfiguration.loadConfiguration(file);

    }

    public static FileConfiguration get() {

        return playersTop;

    }

    public static void save() {

        try {

            playersTop.save(file);

        } catch (IOException e) {

            System.out.println("File hasn't save");

        }

    }

    public static void reload() {

        playersTop = YamlConfiguration.loadConfiguration(file);

    }

    public static int getBestScore() {
        // getInt gives 0 when no best score is saved.
        return get().getInt("bestscore");
    }

    public static boolean hasScore(int score) {

        if (get().contains(String.valueOf(score))) return true;
        else return false;

    }

    public static String getScoreName(int score) {

        return get().getString(score + ".name");
    }
}
