/*
 * Orders strings by the pinyin initial CharacterParser returns for each, comparing ordinary
 * initials with String.compareTo and treating "#" and "@" initials specially.
 */
package com.syvonix.finochat.util;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class LetterComparator implements Comparator {
    public int compareLetters(@NotNull String o1, @NotNull String o2) {
        String letters1 = CharacterParser.getInstance().getPinyinInitial(o1);
        String letters2 = CharacterParser.getInstance().getPinyinInitial(o2);
        if (letters1 != null) {
            int hashCode = letters1.hashCode();
            // A one-character string's hashCode equals its char code, so 35 and 64 pick out "#"
            // and "@" before equals confirms the match.
            if (hashCode != 35) {
                if (hashCode == 64 &&
                        letters1.equals("@")) {
                    // First initial "@" ranks after any other second initial, including "#" and
                    // "A", and equals another "@".
                    if (!"@".equals(letters2))
                        return 1;
                    return 0;
                }
            } else if (letters1.equals("#"))
                if (letters2 == null)
                    return 1;
                else
                    switch (letters2.hashCode()) {
                        // With first initial "#" the result is 0 against "#", -1 against "@" and 1
                        // against anything else.
                        case 35: {
                            if (letters2.equals("#"))
                                return 0;
                            return 1;
                        }
                        case 64: {
                            if (letters2.equals("@"))
                                return -1;
                            return 1;
                        }
                        default: {
                            return 1;
                        }
                    }
        }
        // "#" and "@" sort after every other initial
        if ("@".equals(letters2) || "#".equals(letters2)) {
            return -1;
        }
        // Ordinary initials compare lexicographically, so "A" against "B" gives a negative result.
        return letters1.compareTo(letters2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be Strings; anything else throws ClassCastException.
        return this.compareLetters((String)o1, (String)o2);
    }
}
