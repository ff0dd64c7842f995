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
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoardsTest {

    @TempDir
    Path dir;

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    private void write(String file, String text) throws Exception {
        Path p = dir.resolve(file);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    /** Like Console.run, but writes files (path, text; null deletes) once the lines before them are done. */
    private String run(String[] before, String[] files, String... after) throws Exception {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "net.minecraft.server.Main", Console.MOD, Console.EMOTECRAFT)
                .directory(dir.toFile()).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        in.write((String.join("\n", before) + "\ntick 0\n").getBytes(UTF_8));
        in.flush();
        InputStream o = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = 0; b >= 0 && !out.toString(UTF_8).endsWith("> tick 0\n"); out.write(b)) b = o.read();
        for (int i = 0; i < files.length; i += 2) {
            if (files[i + 1] == null) Files.delete(dir.resolve(files[i]));
            else write(files[i], files[i + 1]);
        }
        in.write((String.join("\n", after) + "\nstop\n").getBytes(UTF_8));
        in.close();
        out.write(o.readAllBytes());
        p.waitFor();
        return out.toString(UTF_8);
    }

    @Test
    void timedRefreshReadsLiveCountersAndOfflineFilesFewAtATime() throws Exception {
        write("config/leaderboards/config.json", "{\"first_refresh_delay_ticks\":20,\"refresh_interval_ticks\":200,"
                + "\"scan_files_per_tick\":1,\"default_top_count\":2}");
        write("world/stats/" + uuid("Zed") + ".json", "{\"stats\":{\"minecraft:custom\":{\"minecraft:mob_kills\":9,"
                + "\"minecraft:player_kills\":1,\"minecraft:play_time\":72000},"
                + "\"minecraft:mined\":{\"minecraft:stone\":40}}}");
        write("world/stats/" + uuid("Yan") + ".json", "{\"stats\":{\"minecraft:custom\":{\"minecraft:deaths\":1}}}");
        String out = Console.run(dir, "join Alex", "join Steve",
                "stat Alex minecraft:custom minecraft:mob_kills 5", "stat Alex minecraft:custom minecraft:player_kills 2",
                "stat Alex minecraft:custom minecraft:deaths 3", "stat Steve minecraft:custom minecraft:deaths 0",
                "stat Steve minecraft:custom minecraft:play_time 1200", "tick 21", "/lb kills", "tick 1",
                "lb kills", "lb mob_kills", "lb player_kills", "lb deaths", "lb blocks_mined", "lb playtime",
                "stat Alex minecraft:custom minecraft:deaths 12", "tick 190", "/lb deaths", "tick 20",
                "leaderboard deaths");
        assertEquals("Top Kills\n[Leaderboards] No data yet. The board fills after the next refresh.\n",
                Console.after(out, "/lb kills"));
        assertEquals("Top Kills\n#1 ? » 10\n#2 Alex » 7\n", Console.after(out, "lb kills"));
        assertEquals("Top Mob Kills\n#1 ? » 9\n#2 Alex » 5\n", Console.after(out, "lb mob_kills"));
        assertEquals("Top Player Kills\n#1 Alex » 2\n#2 ? » 1\n", Console.after(out, "lb player_kills"));
        assertEquals("Most Deaths\n#1 Alex » 3\n#2 ? » 1\n", Console.after(out, "lb deaths"));
        assertEquals("Top Blocks Mined\n#1 ? » 40\n", Console.after(out, "lb blocks_mined"));
        assertEquals("Top Playtime\n#1 ? » 1h 0m\n#2 Steve » 1m\n", Console.after(out, "lb playtime"));
        assertEquals(Console.after(out, "lb deaths"), Console.after(out, "/lb deaths"));
        assertEquals("Most Deaths\n#1 Alex » 12\n#2 ? » 1\n", Console.after(out, "leaderboard deaths"));
    }

    @Test
    void refreshStartsAtOnceAndReloadAppliesChangedFiles() throws Exception {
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
        assertTrue(Console.after(out, "lb reload").endsWith("[Leaderboards] Reloaded: 9 boards.\n"));
        assertEquals("Top Donadores\n#1 Steve » $150\n", Console.after(out, "/lb example_donors"));
        assertEquals("Top\n#1 Q » 4\n", Console.after(out, "lb extra"));
        assertEquals("[Leaderboards] Unknown board: example_jumps\n", Console.after(out, "lb example_jumps"));
        assertEquals("suggestions: wave\n", Console.after(out, "complete lb emote x w"));
    }
}
