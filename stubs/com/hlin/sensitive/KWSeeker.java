// Stand-in for the sensitive-word library's KWSeeker: only the members this project calls. Finds
// the key words in a text, scanning left to right and taking the longest word at each position,
// and lets a processor rewrite the text around the words found.
package com.hlin.sensitive;

import com.hlin.sensitive.processor.AbstractFragment;
import com.hlin.sensitive.processor.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KWSeeker {
    /** Words by first character, longest first. */
    private final Map<Character, List<KeyWord>> byFirstChar = new HashMap<>();

    public KWSeeker(Set<KeyWord> keyWords) {
        for (KeyWord keyWord : keyWords) {
            String word = keyWord.getWord();
            if (word.isEmpty()) {
                continue;
            }
            byFirstChar.computeIfAbsent(word.charAt(0), c -> new ArrayList<>()).add(keyWord);
        }
        for (List<KeyWord> list : byFirstChar.values()) {
            list.sort((a, b) -> b.getWord().length() - a.getWord().length());
        }
    }

    /** The distinct key words that occur in the text, in order of first occurrence. */
    public Set<KeyWord> findWords(String text) {
        Set<KeyWord> found = new LinkedHashSet<>();
        for (Match match : matches(text)) {
            found.add(match.word);
        }
        return found;
    }

    /** The text as rewritten by the processor, with the fragment formatting each word found. */
    public String process(Processor processor, String text, AbstractFragment fragment) {
        return processor.process(text, matches(text), fragment);
    }

    /** Non-overlapping occurrences, left to right, longest word at each start. */
    private List<Match> matches(String text) {
        if (text == null || text.isEmpty() || byFirstChar.isEmpty()) {
            return Collections.emptyList();
        }
        List<Match> result = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            List<KeyWord> candidates = byFirstChar.get(text.charAt(i));
            KeyWord hit = null;
            if (candidates != null) {
                for (KeyWord candidate : candidates) {
                    if (text.startsWith(candidate.getWord(), i)) {
                        hit = candidate;
                        break;
                    }
                }
            }
            if (hit != null) {
                result.add(new Match(i, i + hit.getWord().length(), hit));
                i += hit.getWord().length();
            } else {
                i++;
            }
        }
        return result;
    }

    /** One occurrence of a key word: [start, end) in the text. */
    public static final class Match {
        public final int start;
        public final int end;
        public final KeyWord word;

        Match(int start, int end, KeyWord word) {
            this.start = start;
            this.end = end;
            this.word = word;
        }
    }
}
