// Stand-in for Brigadier's Suggestion: one completion text and the span of input it replaces.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/**
 * This stub has no tooltip, unlike Brigadier's Suggestion, so equals and hashCode compare only
 * range and text, and expand carries nothing else over.
 */
public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() { return range; }

    public String getText() { return text; }

    // The same suggestion widened to a larger span, taking the input around it along.
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) return this;
        StringBuilder b = new StringBuilder();
        if (range.getStart() < this.range.getStart()) b.append(command, range.getStart(), this.range.getStart());
        b.append(text);
        if (range.getEnd() > this.range.getEnd()) b.append(command, this.range.getEnd(), range.getEnd());
        return new Suggestion(range, b.toString());
    }

    public int compareToIgnoreCase(Suggestion o) { return text.compareToIgnoreCase(o.text); }

    @Override public int compareTo(Suggestion o) { return text.compareTo(o.text); }

    @Override public boolean equals(Object o) {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text);
    }

    @Override public int hashCode() { return 31 * range.hashCode() + text.hashCode(); }

    @Override public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
