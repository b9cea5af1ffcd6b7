/*
 * Runs the EndlessParkour plug-in inside a console-driven Server and checks it through typed
 * lines: join, slash commands, move, click, break, place and quit. Each test gets a new server
 * over a temporary folder and asserts on three things: the printed text, the plug-in's config
 * values and the YAML files written under plugins/. The helpers stack: run captures output, block
 * reads a stored block Location from the plug-in's config, step moves a player onto or below that
 * block, and score plays a whole run to a given score and then falls.
 */
package minedex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the plug-in, loaded from the build's classes, through the stand-in server's console. */
public class EndlessParkourTest {

    /**
     * JUnit makes a new empty folder for every test, so plug-in files and player data never carry
     * from one test to the next; only the restart test reuses a folder, within that single test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects everything the Server prints; run empties it first, so each call returns only the
     * output of its own lines.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void start() throws Exception {
        // The Server makes itself Bukkit's static server, which is how Bukkit.getPlayer in the
        // helpers reaches this instance; the folder becomes the server root, so the plug-in's
        // files land under folder/plugins.
        server = new Server(folder.getRoot(), new PrintStream(printed, true, "UTF-8"));
        // Needs a compiled build: plugin.yml and the main class are read from target/classes, its
        // declared commands are registered and the plug-in is enabled before any test line runs.
        server.load(new File("target/classes"));
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        printed.reset();
        for (String line : lines) {
            server.run(line);
        }
        // Decoded with the same UTF-8 the PrintStream was given; the Server strips colour codes
        // before printing.
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    private EndlessParkour plugin() {
        // The name is the one plugin.yml gives, under which load registers the plug-in.
        return (EndlessParkour) server.getPluginManager().getPlugin("EndlessParkour");
    }

    private Location block(String player, String which) {
        // Reads players.<UUID>.<which> from the plug-in's live config, where a run keeps its
        // newest block (lastBlockLoc) and the one before (prevLastBlockLoc); for a player with no
        // run this is null, and step would then fail.
        return (Location) plugin().getConfig().get("players." + Bukkit.getPlayer(player).getUniqueId() + "." + which);
    }

    /** Moves the player onto its newest block, then dy lower. */
    private String step(String player, int dy) {
        Location block = block(player, "lastBlockLoc");
        // Centres the player on the block and sets feet at its top minus dy: for a block at 3, 64,
        // -2, dy 0 moves to 3.5 65 -1.5 and dy 3 to 3.5 62 -1.5.
        return run(player + " move " + (block.getBlockX() + 0.5) + " " + (block.getBlockY() + 1 - dy) + " " + (block.getBlockZ() + 0.5));
    }

    /** A Standard run that reaches the score, then a fall. */
    private void score(String player, int score) {
        run(player + " /eparkour");
        // As the run test shows, each step onto the newest block scores one point, so the loop
        // ends at exactly that score.
        for (int i = 0; i < score; i++) {
            step(player, 0);
        }
        // Three below the newest block's top ends the run and stores the record; two below would
        // not.
        step(player, 3);
    }

    private File data(String name) {
        // Same layout Server.load uses: the plug-in's data folder is plugins/<plugin name> under
        // the server root.
        return new File(folder.getRoot(), "plugins/" + name);
    }

    @Test
    public void enableWritesTheFilesAndStopDisables() {
        assertTrue(data("EndlessParkour/playersTopConfig.yml").exists());
        // Server.load writes only enabled: false into this file, so a serverUuid key there must
        // have been added by the plug-in on enable.
        assertTrue(YamlConfiguration.loadConfiguration(data("bStats/config.yml")).isSet("serverUuid"));
        // The delete must succeed, proving enable wrote config.yml, and lets the next check prove
        // that disabling writes it again with its defaults.
        assertTrue(data("EndlessParkour/config.yml").delete());
        server.stop();
        assertFalse(plugin().isEnabled());
        assertEquals("IRON_BLOCK", YamlConfiguration.loadConfiguration(data("EndlessParkour/config.yml")).getString("parkourBlock"));
    }

    @Test
    public void aRunScoresEachNewBlockAndPutsBackTheOneTwoStepsBack() {
        run("join Steve");
        // Emerald blocks at y 64, two apart on a 3 by 3 grid around the join point; the restore
        // check below passes only because the first block lands on one of them.
        for (int x = -2; x <= 2; x += 2) {
            for (int z = -2; z <= 2; z += 2) {
                server.getWorld("world").setType(x, 64, z, Material.EMERALD_BLOCK);
            }
        }
        String out = run("Steve /eparkour");
        Location first = block("Steve", "lastBlockLoc");
        assertTrue(out.contains("[world] " + first.getBlockX() + " 64 " + first.getBlockZ() + " IRON_BLOCK"));
        // Starting a run counts one attempt; the config getters answer with strings.
        assertEquals("1", plugin().getAttemptsConfig(Bukkit.getPlayer("Steve")));
        assertTrue(step("Steve", 0).contains("[Steve] Your score is 1"));
        Location second = block("Steve", "lastBlockLoc");
        // One step on, the first block is still iron; after the second it gets its emerald back,
        // so only the newest two blocks stay placed.
        assertEquals(Material.IRON_BLOCK, first.getBlock().getType());
        assertTrue(step("Steve", 0).contains("[Steve] Your score is 2"));
        assertEquals(Material.EMERALD_BLOCK, first.getBlock().getType());
        assertEquals(Material.IRON_BLOCK, second.getBlock().getType());
        // Starting adds 1 to the total and each scored step 1 more: 1 + 2 = 3, as the info test's
        // Total score: 1 right after starting also shows.
        assertEquals("3", plugin().getTotalScoreConfig(Bukkit.getPlayer("Steve")));
    }

    @Test
    public void modesGiveTheirEffectsAndPlaceBlocksTheirGapApartOneHigher() {
        // Each row is mode, gap, then the effects it should give; the mode name also serves as a
        // fresh player name, so the three runs share no player.
        String[][] modes = {{"weak", "2", "WEAKNESS", "BLINDNESS"}, {"speed", "3", "SPEED"}, {"jump", "4", "JUMP", "SPEED"}};
        for (String[] mode : modes) {
            String out = run("join " + mode[0], mode[0] + " /eparkour mode " + mode[0]);
            for (int i = 2; i < mode.length; i++) {
                assertTrue(out.contains("[" + mode[0] + "] gets " + mode[i]));
            }
            int gap = Integer.parseInt(mode[1]);
            // The join point 0.5, 64, 0.5 stands on block 0, 63, 0; only block coordinates are
            // read, so no world is needed.
            Location under = new Location(null, 0, 63, 0);
            for (int i = 0; i < 20; i++) {
                Location next = block(mode[0], "lastBlockLoc");
                int dx = next.getBlockX() - under.getBlockX();
                int dz = next.getBlockZ() - under.getBlockZ();
                // dx and dz must each be -gap, 0 or gap and not both 0: with gap 3, (3, 0) and
                // (-3, 3) pass while (0, 0) and (1, 3) fail; the message shows the failing pair.
                assertTrue(dx + " " + dz, Arrays.asList(-gap, 0, gap).containsAll(Arrays.asList(dx, dz)) && dx * dx + dz * dz > 0);
                // Over twenty steps the checked blocks climb from y 64 to y 83, one level per
                // block.
                assertEquals(under.getBlockY() + 1, next.getBlockY());
                step(mode[0], 0);
                under = next;
            }
        }
    }

    @Test
    public void rewardsComeAtTheirScoreForAnyOrTheRunsMode() {
        // Set on the live config before the run, so the plug-in must read rewards when scoring;
        // reward 1 names no mode, reward 2 only weak.
        plugin().getConfig().set("rewards.1.command", "give %player% diamond");
        plugin().getConfig().set("rewards.2.command", "give %player% emerald");
        plugin().getConfig().set("rewards.2.message", "Weak reward");
        plugin().getConfig().set("rewards.2.mode", "weak");
        run("join Steve", "join Alex", "Steve /eparkour", "Alex /eparkour mode weak");
        String out = step("Steve", 0);
        assertTrue(out.contains("[Steve] Test message. You can edit it config.yml"));
        // give is not a command this Server knows, so the console's Unknown command answer shows
        // the reward ran with %player% replaced by the name.
        assertTrue(out.contains("[CONSOLE] Unknown command: give Steve diamond"));
        // At score 2 in Standard, Steve gets nothing, since reward 2 is for weak only.
        assertFalse(step("Steve", 0).contains("[CONSOLE]"));
        step("Alex", 0);
        // Alex's first step takes reward 1; the second, at score 2, must bring the weak reward.
        out = step("Alex", 0);
        assertTrue(out.contains("[Alex] Weak reward"));
        assertTrue(out.contains("[CONSOLE] Unknown command: give Alex emerald"));
    }

    @Test
    public void fallingTwoBelowTheNewestBlockEndsTheRunAndStoresTheRecord() {
        run("join Steve", "Steve /eparkour mode speed");
        step("Steve", 0);
        // After one step in speed mode the first and second blocks are held as prevLastBlockLoc
        // and lastBlockLoc.
        Location first = block("Steve", "prevLastBlockLoc");
        Location second = block("Steve", "lastBlockLoc");
        // With the second block at y 65, dy 2 puts the player at y 64 and nothing happens; dy 3,
        // at y 63, ends the run.
        assertEquals("", step("Steve", 2));
        String out = step("Steve", 3);
        assertTrue(out.contains("[Steve] loses SPEED"));
        assertTrue(out.contains("[Steve] You felt from the parkour."));
        assertTrue(out.contains("[Steve] You broke the record. Your new record is 1 points"));
        FileConfiguration top = YamlConfiguration.loadConfiguration(data("EndlessParkour/playersTopConfig.yml"));
        // The top file keys entries by score, each holding one name, beside bestscore for the
        // highest.
        assertEquals("Steve", top.getString("1.name"));
        assertEquals(1, top.getInt("bestscore"));
        assertEquals(Material.AIR, first.getBlock().getType());
        assertEquals(Material.AIR, second.getBlock().getType());
        // A stone put where the old first block was survives the next start, so a new run leaves
        // the last run's spots alone.
        first.getBlock().setType(Material.STONE);
        run("Steve /eparkour");
        assertEquals(Material.STONE, first.getBlock().getType());
    }

    @Test
    public void recordsEnterTheTopListWhichShowsTheBestFirst() {
        run("join Steve", "join Alex");
        score("Steve", 2);
        score("Steve", 1);
        assertEquals("2", plugin().getRecordConfig(Bukkit.getPlayer("Steve")));
        score("Alex", 2);
        score("Steve", 3);
        FileConfiguration top = YamlConfiguration.loadConfiguration(data("EndlessParkour/playersTopConfig.yml"));
        // Steve's 1 was no record and never entered; Alex's 2, stored after Steve's 2, took key 2,
        // so Steve appears only at 3.
        assertFalse(top.contains("1"));
        assertEquals("Alex", top.getString("2.name"));
        assertEquals("Steve", top.getString("3.name"));
        String out = run("Steve /eparkour top");
        assertTrue(out.contains("[Steve] opens Endless Parkour Top"));
        // Best first: Steve's 3 in slot 0, Alex's 2 in slot 1, nothing in slot 2.
        assertTrue(out.contains("[Steve]   0 SKULL_ITEM \"Steve\" [Best score: 3] head of Steve"));
        assertTrue(out.contains("[Steve]   1 SKULL_ITEM \"Alex\" [Best score: 2] head of Alex"));
        assertFalse(out.contains("  2 SKULL_ITEM"));
        for (int i = 4; i <= 58; i++) {
            PlayersTop.get().set(i + ".name", "P" + i);
        }
        PlayersTop.get().set("bestscore", 58);
        out = run("Steve /eparkour top");
        // With bestscore 58 the list counts down, slot k showing score 58 - k: slot 53 is P5, and
        // P4 would need slot 54, which the menu leaves out, as it does Steve and Alex.
        assertTrue(out.contains("[Steve]   53 SKULL_ITEM \"P5\""));
        assertFalse(out.contains("\"P4\""));
    }

    @Test
    public void leavingDuringARunEndsIt() {
        run("join Steve", "Steve /eparkour");
        Location first = block("Steve", "lastBlockLoc");
        // Server.quit fires the event before removing the player, so the plug-in still finds the
        // player and ends the run as a fall does.
        assertTrue(run("Steve quit").contains("[Steve] You felt from the parkour."));
        assertEquals(Material.AIR, first.getBlock().getType());
    }

    @Test
    public void blocksCanBeBrokenAndPlacedOnlyOutsideARun() {
        // Outside a run the events pass and the Server changes the block under the player itself.
        assertFalse(run("join Steve", "Steve break", "Steve place").contains("(cancelled)"));
        // During a run the Server prints (cancelled) right after each cancelled event, so the
        // output ends with two.
        assertTrue(run("Steve /eparkour", "Steve break", "Steve place").endsWith("(cancelled)\n(cancelled)\n"));
    }

    @Test
    public void infoShowsAPlayersStatsModesAndTop() {
        String out = run("join Steve", "join Alex", "join Bob", "Steve /eparkour", "Alex /eparkour info Steve");
        assertTrue(out.contains("[Alex] opens Endless Parkour"));
        assertTrue(out.contains("[Alex]   4 EMERALD_BLOCK \"Information about Steve:\" [Record: 0, Total attempts: 1, Total score: 1]"));
        assertTrue(out.contains("[Alex]   10 SKULL_ITEM \"Players Top\""));
        assertTrue(out.contains("[Alex]   22 DIAMOND \"Jump Mode\""));
        // Alex, who opened a menu but never ran, gets stats with 0 attempts, while Bob, who did
        // nothing, gets the not-started text.
        assertTrue(run("Alex /eparkour info").contains("\"Information about Alex:\" [Record: 0, Total attempts: 0"));
        assertTrue(run("Alex /eparkour info Bob").contains("Player hasn't started a parkour yet"));
        assertTrue(run("Alex /eparkour info Nobody").contains("[Alex] You can't open an Nobody's inventory, because player if offline"));
    }

    @Test
    public void recordAndHelpAnswerANewPlayerWhoCanThenRun() {
        String out = run("join Steve", "Steve /eparkour record", "Steve /eparkour help");
        assertTrue(out.contains("[Steve] Your record is 0 points."));
        assertTrue(out.contains("[Steve] /eparkour mode <weak/speed/jump> - start parkour with selected mode"));
        // Answering record and help first must not keep the later run from starting.
        assertTrue(run("Steve /eparkour").contains("IRON_BLOCK"));
    }

    @Test
    public void menuClicksStartTheirModeOrOpenTheTopAndAreCancelled() {
        // standart is the value getCurModeConfig gives for Standard mode; slots 12, 13, 14 and 22
        // hold the four modes.
        String[] modes = {"standart", "weak", "speed", "jump"};
        int[] slots = {12, 13, 14, 22};
        for (int i = 0; i < modes.length; i++) {
            String out = run("join " + modes[i], modes[i] + " /eparkour info", modes[i] + " click " + slots[i]);
            // A mode click starts a run at once, placing an iron block, and the click's own
            // cancellation is printed last.
            assertTrue(out.contains("IRON_BLOCK") && out.endsWith("(cancelled)\n"));
            assertEquals(modes[i], plugin().getCurModeConfig(Bukkit.getPlayer(modes[i])));
        }
        // Slot 10 opens the top menu, and a click in that menu is cancelled as well.
        String out = run("join Alex", "Alex /eparkour info", "Alex click 10", "Alex click 0");
        assertTrue(out.contains("[Alex] opens Endless Parkour Top"));
        assertTrue(out.endsWith("(cancelled)\n(cancelled)\n"));
    }

    @Test
    public void refusesTheConsoleARunningPlayerAWorldNotEnabledAndUnknownArguments() {
        // Console lines carry no slash; the words after console are the command line itself.
        assertTrue(run("console eparkour").contains("[CONSOLE] Only players can start a parkour"));
        run("join Steve", "Steve /eparkour");
        assertTrue(run("Steve /eparkour info").contains("[Steve] You can't use this command while doing the parkour"));
        // A world name on join makes a new world called nether, which the plug-in refuses.
        assertTrue(run("join Alex nether", "Alex /eparkour").contains("[Alex] This world is not available for parkour"));
        // Switching worlds.world off on the live config refuses the default world too.
        plugin().getConfig().set("worlds.world", false);
        assertTrue(run("join Bob", "Bob /eparkour").contains("[Bob] This world is not available for parkour"));
        // An argument the command doesn't take, such as a bare mode name, gets the usage text.
        assertTrue(run("Bob /eparkour jump").contains("[Bob] Usage: /eparkour [info"));
    }

    @Test
    public void aSecondRunAfterARestartCountsOnFromTheStoredProfile() throws Exception {
        run("join Steve");
        score("Steve", 1);
        server.stop();
        // Called by hand to build a new Server over the same folder; its player list is empty, so
        // Steve must join again.
        start();
        run("join Steve", "Steve /eparkour");
        // The score starts over each run, while attempts carry across the restart from the stored
        // profile.
        assertTrue(step("Steve", 0).contains("[Steve] Your score is 1"));
        assertEquals("2", plugin().getAttemptsConfig(Bukkit.getPlayer("Steve")));
    }
}
