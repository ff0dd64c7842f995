/*
 * Turns the JSON files in the boards folder into StatProvider instances and writes manual boards
 * back. loadAll seeds two example files when the folder is first created, reads each .json file in
 * filename order, and builds a vanilla-stat provider or a ManualProvider depending on the type
 * field. Board ids are the lower-cased filenames, and file maps an id back to the existing file
 * whatever its case, so save and delete reach the file that was loaded. formatter is shared with
 * ManualProvider and turns the format, decimals, prefix and suffix fields into a ValueFormatter.
 */
package org.jalmeza.leaderboards.manual;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.ToDoubleFunction;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatType;
import net.minecraft.stats.StatsCounter;

import org.jalmeza.leaderboards.Leaderboards;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.api.ValueFormatter;
import org.jalmeza.leaderboards.config.LeaderboardsConfig;
import org.jalmeza.leaderboards.stats.VanillaStatProvider;
import org.jalmeza.leaderboards.util.Text;

public final class BoardFiles {

    private BoardFiles() {}

    private static final Path DIR = LeaderboardsConfig.DIR.resolve("boards");
    /**
     * HTML escaping is off, so titles containing characters such as & are written as typed rather
     * than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Loads every .json file in the boards folder. */
    public static List<StatProvider> loadAll() {
        List<StatProvider> out = new ArrayList<>();
        try {
            // Checked before createDirectories so examples are written only when the folder itself
            // was missing, not whenever it is empty.
            boolean first = !Files.exists(DIR);
            Files.createDirectories(DIR);
            if (first) writeExamples();

            List<Path> files;
            try (Stream<Path> s = Files.list(DIR)) {
                // Sorting by path keeps provider order the same between reloads.
                files = s.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().toList();
            }

            for (Path p : files) {
                String name = p.getFileName().toString();
                // Example: "Example_Donors.json" becomes the id "example_donors".
                String id = name.substring(0, name.length() - ".json".length()).toLowerCase(Locale.ROOT);
                try (Reader r = Files.newBufferedReader(p)) {
                    BoardFile f = GSON.fromJson(r, BoardFile.class);
                    if (f == null) continue;
                    if (f.entries == null) f.entries = new ArrayList<>();
                    // Only "stat", in any case, builds a stat board; any other type value,
                    // including null or unknown ones, is treated as manual.
                    StatProvider provider = "stat".equalsIgnoreCase(f.type)
                        ? buildStat(id, f)
                        : new ManualProvider(id, f);
                    if (provider != null) out.add(provider);
                } catch (Exception e) {
                    // A bad file is logged and skipped so the remaining boards still load.
                    Leaderboards.LOGGER.error("[Leaderboards] Could not load boards/{}", name, e);
                }
            }
        } catch (Exception e) {
            Leaderboards.LOGGER.error("[Leaderboards] Could not read the boards folder", e);
        }
        return out;
    }

    /** Creates a new manual board file and returns its provider. */
    public static ManualProvider createManual(String id, String title) {
        // The file is written at once, and an existing file with the same id, found regardless of
        // case, is overwritten.
        BoardFile f = new BoardFile();
        f.title = title;
        ManualProvider p = new ManualProvider(id, f);
        save(p);
        return p;
    }

    public static void save(ManualProvider p) {
        try {
            Files.createDirectories(DIR);
            // file(id) reuses the existing file's casing, so a board loaded from
            // "Example_Donors.json" is saved back there rather than to a new lower-case file.
            try (Writer w = Files.newBufferedWriter(file(p.id()))) {
                GSON.toJson(p.file(), w);
            }
        } catch (Exception e) {
            Leaderboards.LOGGER.error("[Leaderboards] Could not save boards/{}.json", p.id(), e);
        }
    }

    /**
     * Returns false when no file matched or deletion failed, including when the boards folder does
     * not exist and listing it throws.
     */
    public static boolean delete(String id) {
        try {
            return Files.deleteIfExists(file(id));
        } catch (Exception e) {
            Leaderboards.LOGGER.error("[Leaderboards] Could not delete boards/{}.json", id, e);
            return false;
        }
    }

    /** The file loadAll read the board from, so "Example_Donors.json" for "example_donors"; else "<id>.json". */
    private static Path file(String id) throws Exception {
        // The filename is lower-cased but id is not, so a match needs id already in lower case, as
        // loadAll produces it.
        try (Stream<Path> s = Files.list(DIR)) {
            return s.filter(p -> p.getFileName().toString().endsWith(".json")
                    && p.getFileName().toString().toLowerCase(Locale.ROOT).equals(id + ".json"))
                .findFirst().orElse(DIR.resolve(id + ".json"));
        }
    }

    public static ValueFormatter formatter(BoardFile f) {
        // A null format means number, and other values are matched regardless of case.
        String fmt = f.format == null ? "number" : f.format.toLowerCase(Locale.ROOT);
        ValueFormatter base = switch (fmt) {
            case "time_ticks" -> ValueFormatter.ticksAsTime();
            case "time_seconds" -> ValueFormatter.secondsAsTime();
            case "distance_cm" -> ValueFormatter.centimetersAsDistance();
            // Example: format "decimal" with decimals 0 shows two places; with decimals 3 it shows
            // three.
            case "decimal" -> ValueFormatter.decimals(f.decimals > 0 ? f.decimals : 2);
            // Covers "number" and any unrecognised format: decimals 1 gives one place, and
            // decimals 0 or below gives whole numbers.
            default -> f.decimals > 0 ? ValueFormatter.decimals(f.decimals) : ValueFormatter.integer();
        };
        // Prefix and suffix wrap whichever base was chosen, such as the "$" prefix of the donors
        // example.
        return ValueFormatter.wrap(base, f.prefix, f.suffix);
    }

    private static StatProvider buildStat(String id, BoardFile f) {
        // tryParse gives null for an invalid id instead of throwing, and the null checks below
        // turn that into a logged skip.
        ResourceLocation typeId = ResourceLocation.tryParse(f.statType == null ? "" : f.statType.trim());
        ResourceLocation statId = ResourceLocation.tryParse(f.stat == null ? "" : f.stat.trim());
        StatType<?> type = typeId == null ? null : BuiltInRegistries.STAT_TYPE.getOptional(typeId).orElse(null);
        // Returning null makes loadAll drop the board.
        if (type == null || statId == null) {
            Leaderboards.LOGGER.warn("[Leaderboards] boards/{}.json: unknown stat_type '{}' or invalid stat '{}'",
                id, f.statType, f.stat);
            return null;
        }

        ToDoubleFunction<StatsCounter> extractor = extractor(type, statId);
        if (extractor == null) {
            Leaderboards.LOGGER.warn("[Leaderboards] boards/{}.json: '{}' does not exist in {}",
                id, f.stat, f.statType);
            return null;
        }

        return new VanillaStatProvider(id, Text.parse(f.title), formatter(f), extractor);
    }

    /**
     * The type parameter ties the stat id to the registry of its stat type; for minecraft:custom,
     * minecraft:jump is looked up among the custom stats.
     */
    private static <T> ToDoubleFunction<StatsCounter> extractor(StatType<T> type, ResourceLocation valueId) {
        T value = type.getRegistry().getOptional(valueId).orElse(null);
        if (value == null) return null;
        Stat<T> stat = type.get(value);
        // The Stat is resolved once here, and the returned function only reads it from each
        // counter it is given.
        return counter -> counter.getValue(stat);
    }


    /**
     * Writes two samples: a manual donors board with three rows and a stat board for
     * minecraft:custom / minecraft:jump.
     */
    private static void writeExamples() throws Exception {
        BoardFile donors = new BoardFile();
        donors.title = "&d&lTop Donadores";
        donors.prefix = "$";
        donors.entries.add(new BoardFile.ManualEntry("&6Steve", "", 150));
        donors.entries.add(new BoardFile.ManualEntry("&bAlex", "", 90));
        donors.entries.add(new BoardFile.ManualEntry("Notch", "069a79f4-44e9-4726-a5be-fca90e38aaf5", 40));
        try (Writer w = Files.newBufferedWriter(DIR.resolve("example_donors.json"))) {
            GSON.toJson(donors, w);
        }

        BoardFile jumps = new BoardFile();
        jumps.type = "stat";
        jumps.title = "&a&lTop Saltos";
        jumps.statType = "minecraft:custom";
        jumps.stat = "minecraft:jump";
        try (Writer w = Files.newBufferedWriter(DIR.resolve("example_jumps.json"))) {
            GSON.toJson(jumps, w);
        }
    }
}
