/*
 * Checks text-display holograms for boards. It covers placing them from the console and by an
 * operator at their own position, their text before and after a refresh, and listing and removing
 * them. It also checks that deleting a manual board removes its hologram, and that a killed
 * display is made again both in the same session and after a restart. Output is masked, so uuids
 * and clock times can be compared as fixed text.
 */
package org.jalmeza.leaderboards;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HologramsTest {

    @TempDir
    Path dir;

    /**
     * This is the start of an entities line for an overworld text display once its uuid is masked
     * to U.
     */
    private static final String HOLO = "minecraft:text_display U minecraft:overworld at ";

    /** The output with each uuid as U and each time as HH:MM. */
    private static String mask(String out) {
        // Each uuid becomes U, and a two-digit hour and minute at the end of a line become HH:MM.
        return out.replaceAll("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}", "U")
                .replaceAll("\\d\\d:\\d\\d\n", "HH:MM\n");
    }

    @Test
    void placeShowsTitleTopRowsAndFooterAndFollowsRefresh() throws Exception {
        Files.createDirectories(dir.resolve("config/leaderboards"));
        Files.writeString(dir.resolve("config/leaderboards/config.json"), "{\"default_top_count\":2}");
        // The console placement gets id _1, and Alex's placement at his own position with 3 rows
        // gets _2. "tick 300" lets the first refresh fill in the text.
        String out = mask(Console.run(dir, "lb example_donors place 0 64 0", "join Alex 3 70 3 op",
                "as Alex lb example_donors place ~ ~ ~ 3", "entities", "tick 300", "entities"));
        assertEquals("[Alex] <- chat: [Leaderboards] Hologram example_donors_2 created.\n",
                Console.after(out, "as Alex lb example_donors place ~ ~ ~ 3"));
        // Before any refresh the text is only the title and a dash, and each display stands 1.25
        // above the given y: 64 gives 65.25 and 70 gives 71.25.
        assertEquals(HOLO + "0.00 65.25 0.00 tags=[leaderboards_holo_example_donors_1] text=Top Donadores | -\n"
                + HOLO + "3.00 71.25 3.00 tags=[leaderboards_holo_example_donors_2] text=Top Donadores | -\n",
                Console.after(out, "entities"));
        String rows = "text=Top Donadores | #1 Steve » $150 | #2 Alex » $90 | ";
        // Once rows and the footer are added, the y rises from 65.25 to 65.50 with two rows and
        // from 71.25 to 71.63 with three rows.
        assertTrue(out.endsWith("> entities\n"
                + HOLO + "0.00 65.50 0.00 tags=[leaderboards_holo_example_donors_1] " + rows + "Actualizado: HH:MM\n"
                + HOLO + "3.00 71.63 3.00 tags=[leaderboards_holo_example_donors_2] " + rows
                + "#3 Notch » $40 | Actualizado: HH:MM\nServer stopped\n"), out);
    }

    @Test
    void objectsRemoveAndManualDelete() {
        // After an empty listing, a hologram is placed on a new manual board and one on
        // example_donors. Deleting the manual board also removes mine_1, so the entities line
        // prints nothing.
        String out = Console.run(dir, "lb objects", "lb manual create mine My Board", "lb mine place 5 64 5",
                "lb example_donors place 1 2 3", "leaderboard objects", "lb remove example_donors_1",
                "leaderboard remove example_donors_1", "lb manual delete mine", "entities", "/lb objects");
        assertEquals("[Leaderboards] There are no holograms or mannequins.\n", Console.after(out, "lb objects"));
        // Listed positions are block coordinates one above the given y: 5 64 5 gives 5 65 5, and 1
        // 2 3 gives 1 3 3.
        assertEquals("[Leaderboards] Hologram mine_1: board mine at 5 65 5 in minecraft:overworld\n"
                + "[Leaderboards] Hologram example_donors_1: board example_donors at 1 3 3 in minecraft:overworld\n",
                Console.after(out, "leaderboard objects"));
        assertEquals("[Leaderboards] Removed example_donors_1.\n", Console.after(out, "lb remove example_donors_1"));
        assertEquals("[Leaderboards] Not found: example_donors_1\n",
                Console.after(out, "leaderboard remove example_donors_1"));
        assertEquals("", Console.after(out, "entities"));
        // The slash form prints the same empty listing, so both holograms are gone.
        assertEquals(Console.after(out, "lb objects"), Console.after(out, "/lb objects"));
    }

    @Test
    void upkeepMakesAGoneDisplayAgainAndAfterARestart() throws Exception {
        // Output is read line by line here, because the id to kill is taken from the first
        // entities line.
        Process p = Console.start(dir, List.of(Console.MOD));
        Writer in = p.outputWriter(UTF_8);
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), UTF_8));
        in.write("lb example_donors place 0 64 0\nentities\n");
        in.flush();
        String line;
        // Skips lines until the first text display, whose second space-separated field is its
        // uuid.
        while (!(line = r.readLine()).startsWith("minecraft:text_display")) {}
        in.write("kill " + line.split(" ")[1] + "\nentities\ntick 100\nentities\nstop\n");
        in.close();
        String out = r.lines().collect(Collectors.joining("\n", "", "\n"));
        String shown = HOLO + "0.00 65.25 0.00 tags=[leaderboards_holo_example_donors_1] text=Top Donadores | -\n";
        // Right after the kill the entities line is empty. Within 100 ticks upkeep makes the
        // display again with the same tag and text.
        assertTrue(mask(out).endsWith("> entities\n> tick 100\n> entities\n" + shown + "Server stopped\n"), out);
        // The new display has a new uuid, so the killed one's uuid never appears with an entity
        // type again.
        assertFalse(out.contains(line.split(" ")[1] + " minecraft"), out);
        // A second session without any placement lists the saved hologram and makes its display
        // again within 100 ticks.
        out = mask(Console.run(dir, "lb objects", "entities", "tick 100", "entities"));
        assertEquals("[Leaderboards] Hologram example_donors_1: board example_donors at 0 65 0 in minecraft:overworld\n",
                Console.after(out, "lb objects"));
        assertTrue(out.endsWith("> entities\n> tick 100\n> entities\n" + shown + "Server stopped\n"), out);
    }
}
