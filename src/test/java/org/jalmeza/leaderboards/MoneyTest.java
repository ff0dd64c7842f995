/*
 * Checks the money board, which ranks the balances in economics/balances.json under the server
 * directory. It also checks that the board follows edits to that file after lb refresh, and that
 * it is not registered, with no exception, in a run started through Console.runWith with only
 * Console.MOD.
 */
package org.jalmeza.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoneyTest {

    @TempDir
    Path dir;

    @Test
    void moneyBoardRanksBalancesFollowsTheFileAndIsAbsentWithoutEconomics() throws Exception {
        Path file = Files.createDirectories(dir.resolve("economics")).resolve("balances.json");
        String steve = "\"00000000-0000-0000-0000-000000000001\":{\"name\":\"Steve\",\"balance\":";
        Files.writeString(file, "{" + steve + "150.5},"
                + "\"00000000-0000-0000-0000-000000000002\":{\"name\":\"Alex\",\"balance\":1234.5}}");
        String out = Console.run(dir, "tick 300", "lb money", "lb money place 0 64 0", "tick", "entities");
        // Alex's 1234.5 ranks above Steve's 150.5, and each balance is shown with two decimals and
        // a thousands comma.
        assertEquals("Richest Players\n#1 Alex » $1,234.50\n#2 Steve » $150.50\n", Console.after(out, "lb money"));
        assertTrue(Console.after(out, "entities")
                .contains("text=Richest Players | #1 Alex » $1,234.50 | #2 Steve » $150.50 | "), out);

        // Steve alone with 9000: after lb refresh and three ticks, both the command and the
        // display placed in the first run show only Steve.
        Files.writeString(file, "{" + steve + "9000}}");
        out = Console.run(dir, "lb refresh", "tick 3", "lb money", "entities");
        assertEquals("Richest Players\n#1 Steve » $9,000.00\n", Console.after(out, "lb money"));
        assertTrue(Console.after(out, "entities").contains("text=Richest Players | #1 Steve » $9,000.00 | "), out);

        out = Console.runWith(dir, List.of(Console.MOD), "tick 300", "lb list", "lb money", "lb refresh", "tick 3");
        assertFalse(Console.after(out, "lb list").contains("money"));
        assertEquals("[Leaderboards] Unknown board: money\n", Console.after(out, "lb money"));
        assertFalse(out.contains("Exception"), out);
    }
}
