/*
 * Drives the server console through board behaviour: timed refreshes that combine online players'
 * counters with offline stat files, the refresh and reload commands, boards loaded from JSON
 * files, and manual board commands. It also covers blocks-placed counts and remembered names kept
 * across restarts, and which lb subcommands a player without operator rights may run. Each test
 * writes its config and data files into a temporary game directory and runs one or more console
 * sessions. It then compares the text printed after each echoed console line with the expected
 * board.
 */
package org.jalmeza.leaderboards;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoardsTest {

    @TempDir
    Path dir;

    /**
     * This is the offline-mode player id for a name, built as the server builds ids for players
     * without an account. Stat files and saved manual board entries written here therefore match
     * the names used in console lines.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    /**
     * Creates the parent folders first, so a path deep under config or world can be written into
     * an empty directory.
     */
    private void write(String file, String text) throws Exception {
        Path p = dir.resolve(file);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    /** Like Console.run, but writes files (path, text; null deletes) once the lines before them are done. */
    private String run(String[] before, String[] files, String... after) throws Exception {
        // This session loads only the mod and Emotecraft, unlike Console.run.
        Process p = Console.start(dir, List.of(Console.MOD, Console.EMOTECRAFT));
        OutputStream in = p.getOutputStream();
        // A trailing "tick 0" serves as a marker: its echo shows that every line before it has
        // been handled.
        in.write((String.join("\n", before) + "\ntick 0\n").getBytes(UTF_8));
        in.flush();
        InputStream o = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until the output ends with the marker's echo, or the stream
        // ends. The files below are therefore written only after the server has run the before
        // lines, and no later output is consumed early.
        for (int b = 0; b >= 0 && !out.toString(UTF_8).endsWith("> tick 0\n"); out.write(b)) b = o.read();
        // Files come in pairs: an even index holds a path and the next one its text. A null text
        // deletes the file.
        for (int i = 0; i < files.length; i += 2) {
            if (files[i + 1] == null) Files.delete(dir.resolve(files[i]));
            else write(files[i], files[i + 1]);
        }
        // The after lines end with stop and the input is then closed, so readAllBytes returns once
        // the server exits.
        in.write((String.join("\n", after) + "\nstop\n").getBytes(UTF_8));
        in.close();
        // The rest of the output is appended to what was already read, so Console.after can find
        // lines from both phases.
        out.write(o.readAllBytes());
        p.waitFor();
        return out.toString(UTF_8);
    }

    @Test
    void timedRefreshReadsLiveCountersAndOfflineFilesFewAtATime() throws Exception {
        // The first refresh comes after 20 ticks and then every 200 ticks. One offline stat file
        // is scanned per tick, and each board shows two rows.
        write("config/leaderboards/config.json", "{\"first_refresh_delay_ticks\":20,\"refresh_interval_ticks\":200,"
                + "\"scan_files_per_tick\":1,\"default_top_count\":2}");
        // Zed and Yan never join. Their counts come only from these files, and their rows show ?
        // because no name is known for them.
        write("world/stats/" + uuid("Zed") + ".json", "{\"stats\":{\"minecraft:custom\":{\"minecraft:mob_kills\":9,"
                + "\"minecraft:player_kills\":1,\"minecraft:play_time\":72000},"
                + "\"minecraft:mined\":{\"minecraft:stone\":40}}}");
        write("world/stats/" + uuid("Yan") + ".json", "{\"stats\":{\"minecraft:custom\":{\"minecraft:deaths\":1}}}");
        // After tick 21 a refresh has begun but the offline files are still being scanned one per
        // tick, so /lb kills shows no data until one more tick. After deaths becomes 12, "tick
        // 190" brings the total to 212 ticks. That is before the next refresh, due 200 after the
        // first, so /lb deaths still shows 3, and "tick 20" passes it.
        String out = Console.run(dir, "join Alex", "join Steve", "stat Alex minecraft:custom minecraft:mob_kills 5",
                "stat Alex minecraft:custom minecraft:player_kills 2", "stat Alex minecraft:custom minecraft:deaths 3",
                "stat Steve minecraft:custom minecraft:play_time 1200", "tick 21", "/lb kills", "tick 1",
                "lb kills", "lb mob_kills", "lb player_kills", "lb deaths", "lb blocks_mined", "lb playtime",
                "stat Alex minecraft:custom minecraft:deaths 12", "tick 190", "/lb deaths", "tick 20",
                "leaderboard deaths");
        assertEquals("Top Kills\n[Leaderboards] No data yet. The board fills after the next refresh.\n",
                Console.after(out, "/lb kills"));
        // Kills are mob kills plus player kills: Zed 9 + 1 = 10 and Alex 5 + 2 = 7. Only the top
        // two rows are shown.
        assertEquals("Top Kills\n#1 ? » 10\n#2 Alex » 7\n", Console.after(out, "lb kills"));
        assertEquals("Top Mob Kills\n#1 ? » 9\n#2 Alex » 5\n", Console.after(out, "lb mob_kills"));
        assertEquals("Top Player Kills\n#1 Alex » 2\n#2 ? » 1\n", Console.after(out, "lb player_kills"));
        assertEquals("Most Deaths\n#1 Alex » 3\n#2 ? » 1\n", Console.after(out, "lb deaths"));
        assertEquals("Top Blocks Mined\n#1 ? » 40\n", Console.after(out, "lb blocks_mined"));
        // Playtime is in ticks. Zed's 72000 are 3600 seconds, shown as 1h 0m, and Steve's 1200 are
        // 60 seconds, shown as 1m.
        assertEquals("Top Playtime\n#1 ? » 1h 0m\n#2 Steve » 1m\n", Console.after(out, "lb playtime"));
        // No refresh runs between these two lines, so the slash form prints the same board.
        assertEquals(Console.after(out, "lb deaths"), Console.after(out, "/lb deaths"));
        assertEquals("Most Deaths\n#1 Alex » 12\n#2 ? » 1\n", Console.after(out, "leaderboard deaths"));
    }

    @Test
    void refreshStartsAtOnceAndReloadAppliesChangedFiles() throws Exception {
        // The before lines start a refresh from the console, try a second one while it runs, and
        // show example_donors in full. The files then set the top count to 1, delete the
        // example_jumps board file, add a board named extra and add an emote. The after lines
        // reload and read everything back.
        String out = run(new String[] {"lb refresh", "/lb refresh", "tick 1", "lb example_donors"},
                new String[] {"config/leaderboards/config.json", "{\"default_top_count\":1}",
                        "config/leaderboards/boards/example_jumps.json", null,
                        "config/leaderboards/boards/extra.json", "{\"entries\":[{\"name\":\"Q\",\"value\":4}]}",
                        "emotes/wave.json", "{\"name\":\"Wave\",\"emote\":{\"endTick\":40}}"},
                "lb reload", "tick 1", "/lb example_donors", "lb extra", "lb example_jumps", "complete lb emote x w");
        assertEquals("[Leaderboards] Refresh started.\n", Console.after(out, "lb refresh"));
        assertEquals("[Leaderboards] A refresh is already running.\n", Console.after(out, "/lb refresh"));
        assertEquals("Top Donadores\n#1 Steve » $150\n#2 Alex » $90\n#3 Notch » $40\n",
                Console.after(out, "lb example_donors"));
        // The reload count reflects one board file removed and one added.
        assertTrue(Console.after(out, "lb reload").endsWith("[Leaderboards] Reloaded: 9 boards.\n"));
        // A default_top_count of 1, read on reload, cuts example_donors to its top row.
        assertEquals("Top Donadores\n#1 Steve » $150\n", Console.after(out, "/lb example_donors"));
        // A board file without a title is shown with the plain title Top.
        assertEquals("Top\n#1 Q » 4\n", Console.after(out, "lb extra"));
        assertEquals("[Leaderboards] Unknown board: example_jumps\n", Console.after(out, "lb example_jumps"));
        // Emote files are read again on reload, so wave is offered. Completion does not need the
        // mannequin id x to exist.
        assertEquals("suggestions: wave\n", Console.after(out, "complete lb emote x w"));
    }

    @Test
    void boardFilesLoadManualAndStatBoardsAndSkipBadOnes() throws Exception {
        String b = "config/leaderboards/boards/";
        // With ascending order the lowest value comes first. time_seconds shows 3700 as 1h 1m, 120
        // as 2m and 0 as 0m.
        write(b + "laps.json", "{\"title\":\"Laps\",\"order\":\"asc\",\"format\":\"time_seconds\",\"entries\":["
                + "{\"name\":\"A\",\"value\":3700},{\"name\":\"B\",\"value\":120},{\"name\":\"C\",\"value\":0}]}");
        // distance_cm shows 5000 as 50.0 m and 250000 as 2.50 km, each wrapped in the prefix and
        // suffix.
        write(b + "runs.json", "{\"title\":\"Runs\",\"format\":\"distance_cm\",\"prefix\":\"<\",\"suffix\":\" run\","
                + "\"entries\":[{\"name\":\"A\",\"value\":5000},{\"name\":\"B\",\"value\":250000}]}");
        // With decimals set to 3, 3.14159 is shown as 3.142.
        write(b + "pi.json", "{\"title\":\"Pi\",\"format\":\"decimal\",\"decimals\":3,"
                + "\"entries\":[{\"name\":\"A\",\"value\":3.14159}]}");
        // time_ticks turns 72000 ticks into 3600 seconds, shown as 1h 0m.
        write(b + "age.json", "{\"title\":\"Age\",\"format\":\"time_ticks\","
                + "\"entries\":[{\"name\":\"A\",\"value\":72000}]}");
        // A stat board reads a game statistic, here stone blocks mined, which gives Alex's 7.
        write(b + "stone.json", "{\"type\":\"stat\",\"title\":\"Stone\",\"stat_type\":\"minecraft:mined\","
                + "\"stat\":\"minecraft:stone\"}");
        // A stat missing from its type, and a cut-off JSON file below, are both skipped with a log
        // line. Their ids stay unknown.
        write(b + "nostat.json", "{\"type\":\"stat\",\"stat_type\":\"minecraft:mined\",\"stat\":\"minecraft:nope\"}");
        write(b + "broken.json", "{\"entries\":[");
        String out = Console.run(dir, "join Alex", "stat Alex minecraft:mined minecraft:stone 7", "lb refresh",
                "tick 1", "lb laps", "lb runs", "lb pi", "lb age", "lb stone", "lb nostat", "lb broken");
        assertEquals("Laps\n#1 C » 0m\n#2 B » 2m\n#3 A » 1h 1m\n", Console.after(out, "lb laps"));
        assertEquals("Runs\n#1 B » <2.50 km run\n#2 A » <50.0 m run\n", Console.after(out, "lb runs"));
        assertEquals("Pi\n#1 A » 3.142\n", Console.after(out, "lb pi"));
        assertEquals("Age\n#1 A » 1h 0m\n", Console.after(out, "lb age"));
        assertEquals("Stone\n#1 Alex » 7\n", Console.after(out, "lb stone"));
        assertEquals("[Leaderboards] Unknown board: nostat\n", Console.after(out, "lb nostat"));
        assertEquals("[Leaderboards] Unknown board: broken\n", Console.after(out, "lb broken"));
        assertTrue(out.contains("Could not load boards/broken.json"));
        assertTrue(out.contains("boards/nostat.json: 'minecraft:nope' does not exist in minecraft:mined"));
    }

    @Test
    void manualCommandsSaveTheBoardAndShowItAtOnce() throws Exception {
        // Steve joins and leaves so his name is known while he is offline. Nobody never joins.
        String out = Console.run(dir, "join Alex", "join Steve", "leave Steve", "lb manual create Cups My &6Cups",
                "lb cups", "lb manual set cups Alex 5", "lb manual set cups steve 7", "lb manual set cups Nobody 2",
                "/lb cups", "lb manual remove cups Nobody", "leaderboard cups", "lb manual create tmp T",
                "lb manual delete tmp", "lb tmp", "lb manual create cups X", "lb manual create Bad-Id X",
                "lb manual set nope A 1", "lb manual set kills A 1", "lb manual remove cups Nobody");
        assertEquals("[Leaderboards] Manual board cups created.\n",
                Console.after(out, "lb manual create Cups My &6Cups"));
        assertEquals("My Cups\n[Leaderboards] This board has no entries yet.\n", Console.after(out, "lb cups"));
        assertEquals("[Leaderboards] Set steve to 7 on board cups.\n",
                Console.after(out, "lb manual set cups steve 7"));
        // The name steve is matched to Steve's id, as the saved file shows, yet the row keeps the
        // name as typed. Nobody gets a row without any id.
        assertEquals("My Cups\n#1 steve » 7\n#2 Alex » 5\n#3 Nobody » 2\n", Console.after(out, "/lb cups"));
        assertEquals("[Leaderboards] Removed Nobody from board cups.\n",
                Console.after(out, "lb manual remove cups Nobody"));
        assertEquals("My Cups\n#1 steve » 7\n#2 Alex » 5\n", Console.after(out, "leaderboard cups"));
        assertEquals("[Leaderboards] Manual board tmp deleted.\n", Console.after(out, "lb manual delete tmp"));
        assertEquals("[Leaderboards] Unknown board: tmp\n", Console.after(out, "lb tmp"));
        assertEquals("[Leaderboards] A board with id cups already exists.\n",
                Console.after(out, "lb manual create cups X"));
        // The id is lower-cased before it is checked, so Bad-Id is reported as bad-id.
        assertTrue(Console.after(out, "lb manual create Bad-Id X").startsWith("[Leaderboards] Invalid id: bad-id"));
        assertEquals("[Leaderboards] Unknown board: nope\n", Console.after(out, "lb manual set nope A 1"));
        assertEquals("[Leaderboards] Board kills is not a manual board.\n",
                Console.after(out, "lb manual set kills A 1"));
        // Nobody was already removed, so this last remove reports Not found just before the server
        // stops.
        assertTrue(out.endsWith("[Leaderboards] Not found: Nobody\nServer stopped\n"));
        // The board file keeps the raw title with its & code and stores known players by uuid.
        // Nobody left the file when removed.
        String file = Files.readString(dir.resolve("config/leaderboards/boards/cups.json"));
        assertTrue(file.contains("\"My &6Cups\"") && file.contains(uuid("Alex").toString())
                && file.contains(uuid("Steve").toString()) && !file.contains("Nobody"), file);
        assertFalse(Files.exists(dir.resolve("config/leaderboards/boards/tmp.json")));
    }

    @Test
    void blocksPlacedCountEachBuildAndStayAfterRestart() {
        // This first session places three blocks and stops. The counts are saved with the world,
        // so the next session adds Alex's fourth build: Alex 2 + 1 = 3, Steve 1.
        Console.run(dir, "join Alex", "join Steve", "build Alex 0 64 0 minecraft:stone",
                "build Alex 1 64 0 minecraft:stone", "build Steve 0 65 0 minecraft:stone");
        String out = Console.run(dir, "join Alex", "build Alex 2 64 0 minecraft:stone", "lb refresh", "tick 1",
                "lb blocks_placed");
        assertEquals("Top Blocks Placed\n#1 Alex » 3\n#2 Steve » 1\n", Console.after(out, "lb blocks_placed"));
    }

    @Test
    void namesOfPlayersWhoJoinedStayAfterLeavingAndRestart() {
        // Joining records Zed's name, so the board still names him after he leaves.
        String out = Console.run(dir, "join Zed", "stat Zed minecraft:custom minecraft:deaths 2", "leave Zed",
                "lb refresh", "tick 1", "lb deaths");
        assertEquals("Most Deaths\n#1 Zed » 2\n", Console.after(out, "lb deaths"));
        // A new session with no join reads Zed's name back from the world's saved data.
        out = Console.run(dir, "lb refresh", "tick 1", "lb deaths");
        assertEquals("Most Deaths\n#1 Zed » 2\n", Console.after(out, "lb deaths"));
    }

    @Test
    void withoutOpOnlyListAndShowRun() {
        // These subcommands change boards or objects, and each one needs operator rights.
        String[] refused = {"refresh", "reload", "objects", "remove x", "emote x none", "manual create x X",
            "manual delete example_donors", "kills place", "kills player 1"};
        String[] lines = new String[refused.length + 3];
        lines[0] = "join Steve";
        lines[1] = "as Steve lb list";
        lines[2] = "as Steve lb kills";
        // Each line is run by the player Steve, who joined without operator rights.
        for (int i = 0; i < refused.length; i++) lines[i + 3] = "as Steve lb " + refused[i];
        String out = Console.run(dir, lines);
        assertTrue(Console.after(out, "as Steve lb list").startsWith("[Steve] <- chat: [Leaderboards] Leaderboards"));
        assertEquals("[Steve] <- chat: Top Kills\n[Steve] <- chat: [Leaderboards] No data yet. The board fills after "
                + "the next refresh.\n", Console.after(out, "as Steve lb kills"));
        for (String r : refused) {
            String o = Console.after(out, "as Steve lb " + r);
            // A refused subcommand fails while the command is parsed. The error marks the spot
            // with <--[HERE] and no Leaderboards message is printed.
            assertTrue(o.contains("<--[HERE]") && !o.contains("[Leaderboards]"), r + ": " + o);
        }
    }
}
