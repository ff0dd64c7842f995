package org.jalmeza.leaderboards.manual;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** One JSON file in the boards folder. */
public class BoardFile {

    /**
     * Any value other than "stat" (case-insensitive) loads as a manual board.
     */
    public String type = "manual"; // "manual" or "stat"

    public String title = "&6&lTop";

    /**
     * ManualProvider sorts ascending only for "asc" (case-insensitive). Every other value sorts
     * descending.
     */
    public String order = "desc"; // "desc" higher is better, "asc" lower is better
    public String format = "number"; // number | decimal | time_ticks | time_seconds | distance_cm
    /**
     * A value of 0 or less means whole numbers for "number" and 2 places for "decimal".
     */
    public int decimals = 0; // used with "number" and "decimal"
    public String prefix = "";
    public String suffix = "";

    // stat type
    /** Stat category, e.g. "minecraft:custom", "minecraft:mined", "minecraft:killed". */
    @SerializedName("stat_type") public String statType = "";
    /** The stat/id inside the category, e.g. "minecraft:jump" or a block/item ID. */
    public String stat = "";

    // manual type
    public List<ManualEntry> entries = new ArrayList<>();

    public static class ManualEntry {
        /**
         * Rows with a blank name are skipped. Lookups compare the stripped name
         * case-insensitively.
         */
        public String name = "";
        /** Optional player UUID. */
        public String uuid = "";
        public double value = 0;

        public ManualEntry() {}

        public ManualEntry(String name, String uuid, double value) {
            this.name = name;
            this.uuid = uuid;
            this.value = value;
        }
    }
}
