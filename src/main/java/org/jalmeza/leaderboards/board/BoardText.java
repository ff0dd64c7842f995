/*
 * Turns config templates into the text shown on holograms and mannequins. Placeholders such as
 * {color}, {rank}, {name}, {value} and {time} are replaced as plain strings, then parsed by
 * Text.parse into components. hologram assembles the title, up to count ranked rows (or an
 * empty-text line) and an optional footer. lineCount mirrors that layout so callers can size a
 * stack without building it. Config is fetched on every call, so changed settings apply at the
 * next render.
 */
package org.jalmeza.leaderboards.board;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jalmeza.leaderboards.api.Snapshot;
import org.jalmeza.leaderboards.api.StatEntry;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.config.LeaderboardsConfig;
import org.jalmeza.leaderboards.util.Text;

/** Shared text formatting for holograms and mannequins (config-file driven). */
public final class BoardText {

    private BoardText() {
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Ranks 1..N map to rankColors[rank-1]. With three colors configured, rank 2 gets the second
     * color, while rank 0 or rank 4 falls back to defaultRankColor.
     */
    public static String rankColor(int rank) {
        LeaderboardsConfig.HologramConfig h = LeaderboardsConfig.get().hologram;
        return rank >= 1 && rank <= h.rankColors.size()
                ? h.rankColors.get(rank - 1)
                : h.defaultRankColor;
    }

    /** One ranked row (config: hologram.rowFormat). */
    public static Component row(StatProvider p, int rank, StatEntry e) {
        // The replacements are literal and applied in this order. A null name renders as "?".
        String s = LeaderboardsConfig.get().hologram.rowFormat
                .replace("{color}", rankColor(rank))
                .replace("{rank}", String.valueOf(rank))
                .replace("{name}", e.name() == null ? "?" : e.name())
                .replace("{value}", p.formatter().format(e.value()));
        return Text.parse(s);
    }

    /** Short per-panel label (config: mannequin.labelFormat), optionally + title. */
    public static Component label(StatProvider p, int rank, StatEntry e) {
        LeaderboardsConfig.MannequinConfig cfg = LeaderboardsConfig.get().mannequin;
        // The label template substitutes no {name}, so only color, rank and value can vary.
        String s = cfg.labelFormat
                .replace("{color}", rankColor(rank))
                .replace("{rank}", String.valueOf(rank))
                .replace("{value}", p.formatter().format(e.value()));
        Component line = Text.parse(s);
        // When labelShowTitle is set, the provider title sits on its own line above the label.
        if (!cfg.labelShowTitle) return line;
        MutableComponent out = Component.empty();
        out.append(p.title());
        out.append(Component.literal("\n"));
        out.append(line);
        return out;
    }

    /** Full hologram stack: newline-joined multi-line component. */
    public static Component hologram(StatProvider p, Snapshot snap, int count) {
        LeaderboardsConfig.HologramConfig h = LeaderboardsConfig.get().hologram;
        MutableComponent out = Component.empty();
        out.append(p.title());
        // A null snapshot counts as zero entries, so the board shows only the title and emptyText.
        List<StatEntry> list = snap == null ? List.of() : snap.entries();
        // count caps the rows. Count 10 with 3 entries gives 3 rows, and count 0 gives the
        // empty-text line.
        int n = Math.min(count, list.size());
        if (n == 0) {
            out.append(Component.literal("\n")).append(Text.parse(h.emptyText));
        }
        for (int i = 0; i < n; i++) {
            out.append(Component.literal("\n")).append(row(p, i + 1, list.get(i)));
        }
        // The footer appears only when a snapshot exists and footerFormat is non-empty.
        if (snap != null && !h.footerFormat.isEmpty()) {
            out.append(Component.literal("\n")).append(Text.parse(
                    h.footerFormat.replace("{time}", time(snap))));
        }
        return out;
    }

    /** Number of text lines the hologram will render (for stacking). */
    public static int lineCount(Snapshot snap, int count) {
        LeaderboardsConfig.HologramConfig h = LeaderboardsConfig.get().hologram;
        int rows = snap == null ? 0 : Math.min(count, snap.entries().size());
        // With 3 rows and a footer this gives 1+3+1=5. With no snapshot it gives 2: the title plus
        // the empty-text line.
        int lines = 1 + Math.max(1, rows); // title + (rows or empty-text line)
        if (snap != null && !h.footerFormat.isEmpty()) lines++;
        return lines;
    }

    private static String time(Snapshot snap) {
        // updatedAt is epoch milliseconds, shown as HH:mm in the server's default time zone.
        return TIME.format(Instant.ofEpochMilli(snap.updatedAt()).atZone(ZoneId.systemDefault()));
    }
}
