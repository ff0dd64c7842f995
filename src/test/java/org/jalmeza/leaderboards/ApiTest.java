/*
 * Starts the server console in a temporary game directory, feeds it console lines and checks what
 * it prints. One test loads the Leaderboards mod with the example mod; the other loads the mod
 * with both optional mods. The first test checks that boards registered through the API appear in
 * the board list, can be read back once refreshed, and still exist after a reload. The second
 * checks what tab completion offers for each argument of the lb command.
 */
package org.jalmeza.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiTest {

    @TempDir
    Path dir;

    @Test
    void exampleModBoardsReadBackAndSurviveReload() {
        String jump = "stat Alex minecraft:custom minecraft:jump ";
        // Alex has 12 jumps when the first timed refresh runs within the 300 ticks and 20 before
        // the reload. The later board shows 20, so a refresh has run after the count changed.
        String out = Console.runWith(dir, List.of(Console.MOD, Console.EXAMPLE), "join Alex", "join Bobbybob",
                jump + "12", "tick 300", jump + "20", "lb reload", "tick 3", "lb example_online_jumps",
                "lb example_name_length");
        // The match runs up to the newline, so the whole list must be equal.
        assertTrue(out.contains("Boards: [kills, mob_kills, player_kills, deaths, blocks_mined, playtime, "
                + "blocks_placed, example_donors, example_jumps, example_online_jumps, example_name_length]\n"), out);
        // This is the tick listener's read-back after the first refresh. It carries 12, and the
        // name comes from the example mod's own resolver rather than the plain player name.
        assertTrue(out.contains("Top of example_online_jumps: StatEntry[uuid=36532b5e-c442-3dbb-a24c-c7e55d0f979a, "
                + "name=Jumper Alex, value=12.0]\n"), out);
        assertEquals("Jumps Online\n#1 Jumper Alex » 20\n", Console.after(out, "lb example_online_jumps"));
        // This board has no resolver, so its rows carry plain names. The values are name lengths,
        // 8 for Bobbybob and 4 for Alex, highest first.
        assertEquals("Longest Names\n#1 Bobbybob » 8\n#2 Alex » 4\n", Console.after(out, "lb example_name_length"));
    }

    @Test
    void completionSuggestsWhatEachArgumentTakes() throws Exception {
        // An emote file gives the emote argument one choice besides none.
        Files.writeString(Files.createDirectories(dir.resolve("emotes")).resolve("wave.json"),
                "{\"name\":\"Wave\",\"emote\":{\"endTick\":40,\"isLoop\":false}}");
        // A manual board, a hologram and a rank-1 mannequin are made first, so that completion has
        // ids to offer.
        String out = Console.run(dir, "lb manual create mine Mine", "lb kills place 0 64 0", "lb kills player 1 0 64 3",
                "complete lb ", "complete lb manual set ", "complete lb remove ", "complete lb emote ",
                "complete lb emote kills_p1 ");
        // The first argument offers the subcommands and every board id, in alphabetical order.
        assertEquals("suggestions: blocks_mined blocks_placed deaths emote example_donors example_jumps kills list "
                + "manual mine mob_kills money objects player_kills playtime refresh reload remove\n",
                Console.after(out, "complete lb "));
        // Only manual boards are offered here: example_donors and the new mine, but no stat board
        // such as kills.
        assertEquals("suggestions: example_donors mine\n", Console.after(out, "complete lb manual set "));
        // The hologram is kills_1 and the rank-1 mannequin is kills_p1.
        assertEquals("suggestions: kills_1 kills_p1\n", Console.after(out, "complete lb remove "));
        assertEquals("suggestions: kills_p1\n", Console.after(out, "complete lb emote "));
        // After a mannequin id, the choices are none and the emote file's name without .json.
        assertEquals("suggestions: none wave\n", Console.after(out, "complete lb emote kills_p1 "));
    }
}
