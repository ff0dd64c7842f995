/*
 * Checks emotes on a mannequin for rank 3 of example_donors. Play packets go only to players who
 * have Emotecraft, late joiners receive one starting at the current tick, and emotes are sent
 * again once they end. A chosen emote is kept across a restart. The second test checks the
 * messages for an unknown mannequin, an unknown emote and the absence of Emotecraft.
 */
package org.jalmeza.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmotesTest {

    /**
     * This prefix marks a console line for an emote play packet sent to a player.
     */
    static final String PLAY = "<- CustomPayload emotecraft:emote play ";

    @TempDir
    Path dir;

    @Test
    void mannequinPlaysItsEmoteToEmotecraftViewersAndKeepsItAcrossRestart() throws IOException {
        Files.createDirectories(dir.resolve("emotes"));
        // A file name with a space becomes the emote id big_wave.
        Files.writeString(dir.resolve("emotes/Big Wave.json"), "{\"name\":\"Wave\",\"emote\":{\"endTick\":40}}");
        Files.writeString(dir.resolve("emotes/spin.json"),
                "{\"name\":\"Spin\",\"emote\":{\"endTick\":30,\"isLoop\":true}}");
        // Alex and Carl join with the emotecraft flag and Bob without it, so Bob must never
        // receive a play packet.
        String out = Console.run(dir, "join Alex 0 64 0 emotecraft", "join Bob 0 64 0", "tick 300",
                "lb example_donors player 3 0 64 5", "tick 20", "lb emote example_donors_p3 big_wave",
                "join Carl 0 64 0 emotecraft", "tick 30", "tick 40", "lb emote example_donors_p3 spin", "tick 100");
        String set = Console.after(out, "lb emote example_donors_p3 big_wave");
        assertTrue(set.contains("[Alex] " + PLAY + "Wave (40 ticks) by ") && set.contains(" from tick 0\n"), set);
        assertTrue(set.endsWith("[Leaderboards] Emote big_wave set on mannequin example_donors_p3.\n"), set);
        assertFalse(out.contains("[Bob] " + PLAY), out);
        String late = Console.after(out, "tick 30");
        // Carl arrives 20 ticks into the emote, so his packet starts from tick 20, and Alex is not
        // sent it a second time.
        assertTrue(late.contains("[Carl] " + PLAY + "Wave (40 ticks)") && late.endsWith(" from tick 20\n"), late);
        assertFalse(late.contains("[Alex] " + PLAY), late);
        String again = Console.after(out, "tick 40");
        // During the next 40 ticks the 40-tick emote is played to both viewers once more.
        assertTrue(again.contains("[Alex] " + PLAY) && again.contains("[Carl] " + PLAY), again);
        String loop = Console.after(out, "lb emote example_donors_p3 spin");
        // The looping 30-tick Spin appears in exactly two play lines, one per viewer, and nothing
        // is sent during the next 100 ticks.
        assertEquals(2, loop.split("Spin \\(30 ticks, loop\\)").length - 1, loop);
        assertEquals("", Console.after(out, "tick 100"));

        // In a new session the saved Spin is played to Alex. Setting none sends the mannequin
        // entity again with no play packet.
        out = Console.run(dir, "join Alex 0 64 0 emotecraft", "tick 20", "lb emote example_donors_p3 none");
        assertTrue(Console.after(out, "tick 20").contains("[Alex] " + PLAY + "Spin (30 ticks, loop)"), out);
        String none = Console.after(out, "lb emote example_donors_p3 none");
        assertTrue(none.contains("[Alex] <- AddEntity") && !none.contains(PLAY), none);
    }

    @Test
    void unknownMannequinOrEmoteAndMissingEmotecraftAreReported() {
        String out = Console.run(dir, "tick 300", "lb example_donors player 3 0 64 5", "lb emote nope none",
                "lb emote example_donors_p3 wave");
        assertEquals("[Leaderboards] Not found: nope\n", Console.after(out, "lb emote nope none"));
        String unknown = Console.after(out, "lb emote example_donors_p3 wave");
        assertTrue(unknown.startsWith("[Leaderboards] Unknown emote: wave (put emote files in ")
                && unknown.endsWith("emotes)\n"), unknown);
        // With only the mod loaded, the emote command reports that emotes are unavailable.
        out = Console.runWith(dir, List.of(Console.MOD), "lb emote example_donors_p3 wave");
        assertEquals("[Leaderboards] Emotes are unavailable: Emotecraft is missing or its version is not supported.\n",
                Console.after(out, "lb emote example_donors_p3 wave"));
    }
}
