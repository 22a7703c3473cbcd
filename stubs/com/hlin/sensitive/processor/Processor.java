// Stand-in for the sensitive-word library's processor type: rewrites a text around the words found.
package com.hlin.sensitive.processor;

import com.hlin.sensitive.KWSeeker;

import java.util.List;

public interface Processor {
    String process(String text, List<KWSeeker.Match> matches, AbstractFragment fragment);
}
