// Stand-in for the sensitive-word library's fragment type: what a found word becomes in the text.
package com.hlin.sensitive.processor;

import com.hlin.sensitive.KeyWord;

public abstract class AbstractFragment {
    public abstract String format(KeyWord word);
}
