/*
 * Checks a first start in an empty directory. The lb list output, even before any tick, must name
 * each built-in and example board, and example_donors must rank its sample data. An unknown id
 * gives a message, leaderboard prints the same list as lb, no raw & codes reach the output, and
 * config.json plus the example board file are written.
 */
package org.jalmeza.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path dir;

    @Test
    void startWritesConfigAndRegistersEveryBoardAndCommand() {
        // The list is read before tick 300, so boards are expected to be registered right at
        // start.
        String out = Console.run(dir, "lb list", "tick 300", "lb example_donors", "lb nosuchboard",
                "leaderboard list");
        String list = Console.after(out, "lb list");
        for (String id : new String[] {"kills", "mob_kills", "player_kills", "deaths", "blocks_mined", "playtime",
                "blocks_placed", "money", "example_donors", "example_jumps"}) {
            assertTrue(list.contains(" - " + id + " "), id + " missing in:\n" + list);
        }
        assertEquals("Top Donadores\n#1 Steve » $150\n#2 Alex » $90\n#3 Notch » $40\n",
                Console.after(out, "lb example_donors"));
        assertEquals("[Leaderboards] Unknown board: nosuchboard\n", Console.after(out, "lb nosuchboard"));
        assertEquals(list, Console.after(out, "leaderboard list"));
        assertFalse(out.contains("&"));
        assertTrue(Files.isRegularFile(dir.resolve("config/leaderboards/config.json")));
        assertTrue(Files.isRegularFile(dir.resolve("config/leaderboards/boards/example_donors.json")));
    }
}
