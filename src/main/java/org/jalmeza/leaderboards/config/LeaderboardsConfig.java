package org.jalmeza.leaderboards.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.jalmeza.leaderboards.Leaderboards;

/**
 * Server tuning: how often the leaderboards are recalculated, hologram look, mannequin label.
 */
public class LeaderboardsConfig {

    public static final Path DIR = FMLPaths.CONFIGDIR.get().resolve("leaderboards");
    private static final Path FILE = DIR.resolve("config.json");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Starts as defaults, so get() has a config even before load() runs.
     */
    private static LeaderboardsConfig instance = new LeaderboardsConfig();

    // ---------------------------------------------------------------------------------------------------------
    // Recalculation
    // ---------------------------------------------------------------------------------------------------------

    /** Ticks between full recalculations (one hour). */
    @SerializedName("refresh_interval_ticks")
    public int refreshIntervalTicks = 72000;

    /** Delay before the first recalculation right after starting the server. */
    @SerializedName("first_refresh_delay_ticks")
    public int firstRefreshDelayTicks = 200;

    /** World files read per tick during a scan. Low = smoother but slower. */
    @SerializedName("scan_files_per_tick")
    public int scanFilesPerTick = 20;

    /** Holograms show this many top players by default... */
    @SerializedName("default_top_count")
    public int defaultTopCount = 10;

    /** ...and this many at most. */
    @SerializedName("max_top_count")
    public int maxTopCount = 50;

    // ---------------------------------------------------------------------------------------------------------
    // Look of the leaderboard lines (hologram and mannequin label)
    // ---------------------------------------------------------------------------------------------------------

    public HologramConfig hologram = new HologramConfig();
    public MannequinConfig mannequin = new MannequinConfig();

    public static class HologramConfig {
        /** One row. Placeholders: {rank} {name} {value} {color}. */
        @SerializedName("row_format")
        public String rowFormat = "{color}#{rank} &f{name} &8» &a{value}";

        /** Color per position (index 0 = 1st). */
        @SerializedName("rank_colors")
        public List<String> rankColors = new ArrayList<>(List.of("&6", "&f", "&c"));

        /** Color for the rest. */
        @SerializedName("default_rank_color")
        public String defaultRankColor = "&7";

        /** Text of the empty slots. */
        @SerializedName("empty_text")
        public String emptyText = "&7-";

        /** Footer with a {time} placeholder. */
        @SerializedName("footer_format")
        public String footerFormat = "&8Actualizado: {time}";

        /** Background. 0x40000000 is a semi-transparent black. */
        @SerializedName("background_color")
        public int backgroundColor = 0x40000000;

        /** Breaks rows that are too wide. */
        @SerializedName("line_width")
        public int lineWidth = 220;

        /**
         * sanitize keeps this at least 0.1.
         */
        public float scale = 1.0F;
        @SerializedName("view_range")
        public float viewRange = 1.0F;
    }

    public static class MannequinConfig {
        /** Maximum distance at which clients see the mannequin. */
        @SerializedName("view_range")
        public double viewRange = 32.0;

        /** Whether to show a label over the statue's head. */
        @SerializedName("label_enabled")
        public boolean labelEnabled = true;

        /** The rank line (same placeholders as the hologram row). */
        @SerializedName("label_format")
        public String labelFormat = "{color}#{rank} &8» &a{value}";

        /** Whether to also show the title above it. */
        @SerializedName("label_show_title")
        public boolean labelShowTitle = true;

        /** Label height relative to the statue's feet. */
        @SerializedName("label_height")
        public double labelHeight = 2.75;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Loading / saving
    // ---------------------------------------------------------------------------------------------------------

    public static LeaderboardsConfig get() {
        return instance;
    }

    // ---------------------------------------------------------------------------------------------------------
    // NON-DESTRUCTIVE load. If the file reads, its values are sanitized and it is saved back (adding any missing
    // fields). If it does not exist, defaults are written. If it fails to read, defaults are used and the file is
    // left untouched.
    // ---------------------------------------------------------------------------------------------------------
    public static void load() {
        // Stays null when the file is absent, and also when Gson returns null for an empty file.
        LeaderboardsConfig loaded = null;
        // Becomes false only on a read or parse error. That case skips save(), so a malformed file
        // is never replaced with defaults.
        boolean ok = true;
        try {
            Files.createDirectories(DIR);
            if (Files.exists(FILE)) {
                try (Reader r = Files.newBufferedReader(FILE)) {
                    // Keys missing from the JSON keep their field initializer values. An explicit
                    // null overwrites them and is repaired by sanitize.
                    loaded = GSON.fromJson(r, LeaderboardsConfig.class);
                }
            }
        } catch (Exception e) {
            ok = false;
            Leaderboards.LOGGER.error("[Leaderboards] Could not read config.json; using defaults (file not overwritten)", e);
        }
        instance = (loaded != null) ? loaded : new LeaderboardsConfig();
        // Sanitized before saving, so the clamped values are what gets written back.
        instance.sanitize();
        if (ok) {
            save(); // Writes back, adding any missing fields
        }
    }

    /** Fills missing sections and clamps values that could break the refresh and scan loops. */
    private void sanitize() {
        if (hologram == null) {
            hologram = new HologramConfig();
        }
        if (mannequin == null) {
            mannequin = new MannequinConfig();
        }
        // The floor of 200 ticks is 10 seconds. The default of 72000 is 60 minutes × 60 seconds ×
        // 20 ticks.
        refreshIntervalTicks = Math.max(200, refreshIntervalTicks);
        firstRefreshDelayTicks = Math.max(20, firstRefreshDelayTicks);
        // At least one file and at most 500 files per tick.
        scanFilesPerTick = Math.max(1, Math.min(500, scanFilesPerTick));
        maxTopCount = Math.max(3, Math.min(100, maxTopCount));
        // Clamped after maxTopCount, so it is checked against the already-clamped maximum. For
        // example, max 200 becomes 100 and default 150 then becomes 100.
        defaultTopCount = Math.max(1, Math.min(maxTopCount, defaultTopCount));
        if (hologram.rowFormat == null) {
            hologram.rowFormat = "{color}#{rank} &f{name} &8» &a{value}";
        }
        // A null list becomes empty rather than the default three colors.
        if (hologram.rankColors == null) {
            hologram.rankColors = new ArrayList<>();
        }
        if (hologram.defaultRankColor == null) {
            hologram.defaultRankColor = "&7";
        }
        if (hologram.emptyText == null) {
            hologram.emptyText = "&7-";
        }
        if (hologram.footerFormat == null) {
            // A null footer becomes empty rather than the default text.
            hologram.footerFormat = "";
        }
        hologram.scale = Math.max(0.1F, hologram.scale);
        if (mannequin.labelFormat == null) {
            mannequin.labelFormat = "{color}#{rank} &8» &a{value}";
        }
    }

    /**
     * Writes whatever instance currently holds. On failure it only logs, and the in-memory config
     * stays in use.
     */
    public static void save() {
        try {
            Files.createDirectories(DIR);
            try (Writer w = Files.newBufferedWriter(FILE)) {
                GSON.toJson(instance, w);
            }
        } catch (Exception e) {
            Leaderboards.LOGGER.error("[Leaderboards] Could not write config.json", e);
        }
    }
}
