/*
 * Serves a manual BoardFile's rows as leaderboard entries and edits them in memory. It keeps the
 * BoardFile by reference, so set and remove change the same object that BoardFiles.save writes;
 * nothing here writes to disk. Title and sort order are read from the file on each call, while the
 * formatter is built once in the constructor.
 */
package org.jalmeza.leaderboards.manual;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.jalmeza.leaderboards.api.StatContext;
import org.jalmeza.leaderboards.api.StatEntry;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.api.ValueFormatter;
import org.jalmeza.leaderboards.util.Text;

/** A provider fed by a manual board file. */
public final class ManualProvider implements StatProvider {

    private final String id;
    private final BoardFile file;
    private final ValueFormatter formatter;

    public ManualProvider(String id, BoardFile file) {
        this.id = id;
        this.file = file;
        // Fixed at construction, so later changes to format, decimals, prefix or suffix need a new
        // provider to take effect.
        this.formatter = BoardFiles.formatter(file);
    }

    public BoardFile file() {
        return file;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public Component title() {
        return Text.parse(file.title);
    }

    @Override
    public ValueFormatter formatter() {
        return formatter;
    }

    @Override
    public boolean ascending() {
        return "asc".equalsIgnoreCase(file.order);
    }

    @Override
    public boolean includeZero() {
        return true; // manual rows are listed even at 0
    }

    /**
     * Rows come back in file order with their values unchanged.
     */
    @Override
    public List<StatEntry> compute(StatContext ctx) {
        List<StatEntry> out = new ArrayList<>();
        for (BoardFile.ManualEntry e : file.entries) {
            // Rows without a usable name are left out.
            if (e == null || e.name == null || e.name.isBlank()) continue;
            // A blank or malformed uuid gives a row with a null UUID.
            out.add(new StatEntry(parseUuid(e.uuid), e.name, e.value));
        }
        return out;
    }


    /** Creates the row, or updates the value of an existing row with the same name. */
    public void set(String name, UUID uuid, double value) {
        // Names are compared after Text.strip on both sides and ignoring case, and only the first
        // matching row is updated.
        String key = Text.strip(name);
        for (BoardFile.ManualEntry e : file.entries) {
            if (e != null && Text.strip(e.name).equalsIgnoreCase(key)) {
                e.value = value;
                // A null uuid keeps the UUID already stored on the row.
                if (uuid != null) e.uuid = uuid.toString();
                return;
            }
        }
        // New rows keep the name exactly as it was passed.
        file.entries.add(new BoardFile.ManualEntry(name, uuid == null ? "" : uuid.toString(), value));
    }

    /**
     * Removes every matching row, not just the first, and returns true if any row was removed.
     */
    public boolean remove(String name) {
        String key = Text.strip(name);
        return file.entries.removeIf(e -> e != null && Text.strip(e.name).equalsIgnoreCase(key));
    }

    private static UUID parseUuid(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return UUID.fromString(s.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
