package org.jalmeza.leaderboards.api;

import java.util.Locale;

/** Formats a raw numeric stat value into the text shown on the board. */
@FunctionalInterface
public interface ValueFormatter {

    String format(double value);

    /** Thousands-separated integer, e.g. {@code 1,234}. */
    static ValueFormatter integer() {
        // Rounds half up first, e.g. 1234.5 becomes "1,235".
        return v -> String.format(Locale.US, "%,d", Math.round(v));
    }

    /** Thousands-separated with fixed decimals, e.g. {@code 12.50} rounded to 2. */
    static ValueFormatter decimals(int digits) {
        // Negative digits are clamped to 0; decimals(2) builds "%,.2f", so 12.5 shows as "12.50".
        String f = "%,." + Math.max(0, digits) + "f";
        return v -> String.format(Locale.US, f, v);
    }

    /** Interprets the value as game ticks (20/s) and renders a readable duration. */
    static ValueFormatter ticksAsTime() {
        // Rounds, then divides down to whole seconds, e.g. 72,000 ticks is 3,600 s, shown as "1h
        // 0m".
        return v -> time(Math.round(v) / 20);
    }

    /** Interprets the value as seconds and renders a readable duration. */
    static ValueFormatter secondsAsTime() {
        return v -> time(Math.round(v));
    }

    /** Interprets the value as centimeters and renders meters / kilometers. */
    static ValueFormatter centimetersAsDistance() {
        return v -> {
            double km = v / 100_000.0;
            // The switch happens at 100,000 cm (1 km): 250,000 shows "2.50 km" and 5,000 shows
            // "50.0 m".
            return v >= 100_000
                    ? String.format(Locale.US, "%,.2f km", km)
                    : String.format(Locale.US, "%,.1f m", v / 100.0);
        };
    }

    /** Compose: prepend/append a literal (units, icons) to any formatter. */
    static ValueFormatter wrap(ValueFormatter inner, String prefix, String suffix) {
        // With no prefix or suffix the inner formatter is returned as is, without wrapping.
        if ((prefix == null || prefix.isEmpty()) && (suffix == null || suffix.isEmpty())) return inner;
        String p = prefix == null ? "" : prefix;
        String s = suffix == null ? "" : suffix;
        return v -> p + inner.format(v) + s;
    }

    private static String time(long seconds) {
        // Every unit truncates, and anything under a minute shows "0m"; 90,061 s is 1,501 m, 25 h,
        // 1 d, shown as "1d 1h".
        long m = seconds / 60, h = m / 60, d = h / 24;
        if (d > 0) return d + "d " + (h % 24) + "h";
        if (h > 0) return h + "h " + (m % 60) + "m";
        return m + "m";
    }
}
