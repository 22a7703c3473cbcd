// Stand-in for the sensitive-word library's IgnoreFragment: a found word becomes the given string.
package com.hlin.sensitive.processor;

import com.hlin.sensitive.KeyWord;

public class IgnoreFragment extends AbstractFragment {
    private final String ignore;

    public IgnoreFragment(String ignore) {
        this.ignore = ignore;
    }

    @Override
    public String format(KeyWord word) {
        return ignore;
    }
}
