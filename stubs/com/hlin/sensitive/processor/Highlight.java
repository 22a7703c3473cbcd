// Stand-in for the sensitive-word library's Highlight processor: puts the fragment's form of each
// found word in its place and keeps the rest of the text.
package com.hlin.sensitive.processor;

import com.hlin.sensitive.KWSeeker;

import java.util.List;

public class Highlight implements Processor {
    @Override
    public String process(String text, List<KWSeeker.Match> matches, AbstractFragment fragment) {
        if (matches.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int last = 0;
        for (KWSeeker.Match match : matches) {
            out.append(text, last, match.start).append(fragment.format(match.word));
            last = match.end;
        }
        out.append(text, last, text.length());
        return out.toString();
    }
}
