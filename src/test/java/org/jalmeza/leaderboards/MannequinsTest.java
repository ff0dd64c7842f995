/*
 * Runs scripted server sessions through Console and checks what they print about leaderboard
 * mannequins: player figures that show nearby viewers the holder of a board rank, with that
 * player's skin. The tests cover placing a mannequin and dressing it by sneak-use. They also cover
 * hiding it by range, restoring it on a second run over the same directory, following rank
 * changes, and using a fresh skin cache entry.
 */
package org.jalmeza.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MannequinsTest {

    /**
     * Notch's profile id; Notch holds rank 3 in the example_donors sample data, so this id is
     * expected in the skin value and in the skin cache file.
     */
    static final String NOTCH = "069a79f4-44e9-4726-a5be-fca90e38aaf5";
    static final String HITBOX = "leaderboards_hitbox_example_donors_p3";

    /**
     * Server directory for one test; the first test runs Console twice over it, so the second run
     * sees the state the first one saved.
     */
    @TempDir
    Path dir;

    @Test
    void mannequinIsShownInRangeDressedKeptAcrossRestartAndRemoved() throws IOException {
        String skin = Base64.getEncoder().encodeToString(
                ("{\"profileId\":\"" + NOTCH + "\"}").getBytes(StandardCharsets.UTF_8));
        // Alex is an op in creative at the origin and Bob stands 100 blocks away; after the
        // mannequin is placed at 0 64 5, Alex puts a helmet on it, then moves to x=38 (about 38.3
        // blocks from it) and to x=45 (about 45.3 blocks).
        String out = Console.run(dir, "join Alex 0 64 0 op creative", "join Bob 100 64 0", "tick 300",
                "lb example_donors player 3 0 64 5", "tick 20", "entities", "hold Alex minecraft:diamond_helmet",
                "use Alex " + HITBOX + " sneak", "lb objects", "tp Alex 38 64 0", "tick 40", "tp Alex 45 64 0",
                "tick 60");
        String shown = Console.after(out, "tick 20");
        assertTrue(shown.contains("[Alex] <- PlayerInfoUpdate [ADD_PLAYER] Notch "), shown);
        assertTrue(shown.contains(" skin=" + skin + "\n"), shown);
        assertTrue(shown.contains("minecraft:player") && shown.contains("at 0.0 64.0 5.0"), shown);
        assertTrue(shown.contains("[Alex] <- SetEntityData"), shown);
        assertFalse(out.contains("[Bob]"), out);
        String entities = Console.after(out, "entities");
        // The hitbox is 0.7 by 2.0 at the mannequin's own position, and the label floats 2.75
        // blocks higher (64 + 2.75 = 66.75), joining the board title and rank line with " | ".
        assertTrue(entities.contains("at 0.00 64.00 5.00 tags=[" + HITBOX + "] size=0.7x2.0"), entities);
        assertTrue(entities.contains("at 0.00 66.75 5.00 tags=[leaderboards_label_example_donors_p3] "
                + "text=Top Donadores | #3 » $40"), entities);
        String use = Console.after(out, "use Alex " + HITBOX + " sneak");
        assertTrue(use.contains("head=1 minecraft:diamond_helmet") && use.endsWith("use canceled: SUCCESS\n"), use);
        assertEquals("[Leaderboards] Mannequin example_donors_p3: board example_donors at 0 64 5 in "
                + "minecraft:overworld\n", Console.after(out, "lb objects"));
        // At 38.3 blocks Alex is still in range and nothing is sent; at 45.3 blocks the mannequin
        // is removed, so the view range lies between the two.
        assertEquals("", Console.after(out, "tick 40"));
        assertTrue(Console.after(out, "tick 60").startsWith("[Alex] <- RemoveEntities ["), out);
        assertTrue(Files.readString(dir.resolve("config/leaderboards/skin_cache.json")).contains(NOTCH));

        // Second run over the same directory: the saved mannequin comes back with the cached skin
        // and the helmet, and lb remove sends Alex its removal.
        out = Console.run(dir, "join Alex 0 64 0", "tick 300", "entities", "lb remove example_donors_p3", "tick 100",
                "entities");
        shown = Console.after(out, "tick 300");
        assertTrue(shown.contains(" skin=" + skin + "\n") && shown.contains("head=1 minecraft:diamond_helmet"), shown);
        entities = Console.after(out, "entities");
        assertTrue(entities.contains(HITBOX) && entities.contains("text=Top Donadores | #3 » $40"), entities);
        assertTrue(Console.after(out, "lb remove example_donors_p3").contains("[Alex] <- RemoveEntities ["), out);
        assertFalse(out.substring(out.lastIndexOf("> entities")).contains("leaderboards_"), out);
    }

    /**
     * Alex is op and creative, Bob only op, Carl only creative; only Alex's sneaking uses change
     * the gear, one slot per use, and the changes also reach the other viewers.
     */
    @Test
    void onlySneakingCreativeOpsDressTheMannequinSlotBySlot() {
        String out = Console.run(dir, "join Alex 0 64 0 op creative", "join Bob 0 64 0 op", "join Carl 0 64 0 creative",
                "tick 300", "lb example_donors player 3 0 64 5", "tick 20",
                "hold Alex minecraft:carved_pumpkin", "use Alex " + HITBOX,
                "hold Bob minecraft:stone", "use Bob " + HITBOX + " sneak",
                "hold Carl minecraft:stone", "use Carl " + HITBOX + " sneak",
                "use Alex " + HITBOX + " sneak", "hold Alex minecraft:stone", "use Alex " + HITBOX + " sneak",
                "hold Alex minecraft:dirt offhand", "use Alex " + HITBOX + " offhand sneak",
                "hold Alex air", "hold Alex air offhand", "use Alex " + HITBOX + " sneak");
        // Each piece after the first begins with one use command and runs to the next, so uses[i]
        // holds the output of the i-th use.
        String[] uses = out.split("> use ");
        // Alex without sneaking, Bob without creative and Carl without op all leave the use
        // uncancelled.
        for (int i = 1; i <= 3; i++) assertTrue(uses[i].contains("\nuse not canceled\n"), uses[i]);
        assertTrue(uses[4].contains("mainhand=0 minecraft:air") && uses[4].contains("head=1 minecraft:carved_pumpkin"),
                uses[4]);
        assertTrue(uses[5].contains("mainhand=1 minecraft:stone")
                && uses[5].contains("head=1 minecraft:carved_pumpkin"), uses[5]);
        assertTrue(uses[6].contains("[Carl] <- SetEquipment") && uses[6].contains("offhand=1 minecraft:dirt"), uses[6]);
        // With both hands empty the sneaking use clears the gear, so no slot with count 1 remains.
        assertTrue(uses[7].contains("[Bob] <- SetEquipment") && !uses[7].contains("=1 ")
                && uses[7].contains("Cleared the gear of mannequin example_donors_p3."), uses[7]);
        for (int i = 4; i <= 7; i++) assertTrue(uses[i].contains("use canceled: SUCCESS"), uses[i]);
    }

    /**
     * Shop first has only Alex, so rank 1 shows Alex and rank 2 is empty; setting Notch to 20
     * pushes Alex down, so rank 1 is sent again as Notch and rank 2 appears as Alex.
     */
    @Test
    void rankChangesHandsAndViewersAreSentItAgainAfterRespawnOrDimensionChange() {
        String out = Console.run(dir, "join Alex 0 64 0 op", "lb manual create shop Top Shop",
                "lb manual set shop Alex 10", "lb shop player 1 0 64 5", "lb shop player 2 2 64 5", "tick 20",
                "lb manual set shop Notch 20", "tick 40", "respawn Alex", "tick 60",
                "tp Alex 0 64 0 minecraft:the_nether", "tick 80", "tp Alex 0 64 0 minecraft:overworld", "tick 100",
                "lb shop player 1 4 64 5", "lb objects");
        assertTrue(Console.after(out, "lb shop player 1 0 64 5").contains("[ADD_PLAYER] Alex "), out);
        assertEquals("[Leaderboards] Mannequin shop_p2 placed.\n", Console.after(out, "lb shop player 2 2 64 5"));
        String changed = Console.after(out, "lb manual set shop Notch 20");
        // The rank 1 mannequin is removed and Alex appears at once at rank 2's spot, 2 64 5, while
        // Notch's rank 1 arrives by tick 40.
        assertTrue(changed.startsWith("[Alex] <- RemoveEntities [") && changed.contains("[ADD_PLAYER] Alex ")
                && changed.contains("at 2.0 64.0 5.0"), changed);
        assertTrue(Console.after(out, "tick 40").contains("[ADD_PLAYER] Notch "), out);
        for (String again : new String[] {"tick 60", "tick 100"}) {
            String s = Console.after(out, again);
            assertTrue(s.contains("[ADD_PLAYER] Notch ") && s.contains("[ADD_PLAYER] Alex "), again + ": " + s);
        }
        assertEquals("", Console.after(out, "tick 80"));
        String replaced = Console.after(out, "lb shop player 1 4 64 5");
        assertTrue(replaced.startsWith("[Alex] <- RemoveEntities [") && replaced.contains("at 4.0 64.0 5.0"), replaced);
        assertEquals(2, Console.after(out, "lb objects").split("\n").length, out);
    }

    /**
     * A cache entry stamped with the current time counts as fresh, so its value is sent as the
     * skin.
     */
    @Test
    void freshCachedSkinIsUsed() throws IOException {
        Files.createDirectories(dir.resolve("config/leaderboards"));
        Files.writeString(dir.resolve("config/leaderboards/skin_cache.json"), "{\"" + NOTCH
                + "\":{\"value\":\"CACHED\",\"time\":" + System.currentTimeMillis() + "}}");
        String out = Console.run(dir, "join Alex 0 64 0", "tick 300", "lb example_donors player 3 0 64 5");
        assertTrue(Console.after(out, "lb example_donors player 3 0 64 5").contains(" skin=CACHED\n"), out);
    }
}
