package org.jalmeza.leaderboards;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in host's console in its own JVM, in a game directory, fed console lines. */
final class Console {
    private Console() {}

    static final String MOD = "org.jalmeza.leaderboards.Leaderboards";
    static final String ECONOMICS = "org.jalmeza.economics.Economics";
    static final String EMOTECRAFT = "io.github.kosmx.emotes.Emotecraft";
    static final String EXAMPLE = "org.jalmeza.leaderboards.example.ExampleMod";

    /** The mod with both optional mods' stand-ins, as the README's start command loads them. */
    static String run(Path dir, String... lines) {
        return runWith(dir, List.of(MOD, ECONOMICS, EMOTECRAFT), lines);
    }

    /** Everything the console printed (standard output and the log), after the lines and a stop. */
    static String runWith(Path dir, List<String> mods, String... lines) {
        try {
            Process p = start(dir, mods);
            p.getOutputStream().write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
            p.getOutputStream().close();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the console; the caller writes its lines and reads what it prints (the log included). */
    static Process start(Path dir, List<String> mods) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main"));
        cmd.addAll(mods);
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    /** The output after the echo of the given console line, up to the next one. */
    static String after(String out, String line) {
        int i = out.indexOf("> " + line + "\n");
        if (i < 0) throw new AssertionError("no line " + line + " in:\n" + out);
        int start = i + line.length() + 3;
        int end = out.indexOf("\n> ", start - 1);
        return out.substring(start, end < 0 ? out.indexOf("Server stopped\n", start) : end + 1);
    }
}
