/*
 * Base holder for search result rows. Subclasses implement bind, and two helpers color every
 * case-insensitive match of one keyword, or of several keywords, in a text. The highlight color is
 * read once from the theme attribute TP_color_normal when the holder is built. Every match gets
 * its own ForegroundColorSpan in that color.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.utility.utils.ResourceKt;

import java.util.ArrayList;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public abstract class SearchResultViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private final ForegroundColorSpan highlightSpan;
    private final int highlightColor;

    public abstract void bind(@NotNull SearchItem searchResult, int position);

    @NotNull
    protected final ForegroundColorSpan getHighlightSpan() {
        return this.highlightSpan;
    }

    public SearchResultViewHolder(@NotNull View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        // The color is resolved from the item view's context, so it follows the theme that view
        // was inflated with.
        this.highlightColor = ResourceKt.attrColor(context, R.attr.TP_color_normal);
        // This span is exposed to subclasses through getHighlightSpan. The highlight helpers below
        // build a fresh span for each match instead of using it.
        this.highlightSpan = new ForegroundColorSpan(this.highlightColor);
    }

    protected final void highlightText(@NotNull String str, @NotNull String keyText, @NotNull TextView textView) {
        CharSequence text = (CharSequence)str;
        // The search ignores case, and -1 means the keyword does not occur, which sends control to
        // plain text.
        int start = StringsKt.indexOf(text, keyText, 0, true);
        if (start > -1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            // A span object covers only one range, so every match gets its own.
            for(int index = start; index > -1; index = StringsKt.indexOf(text, keyText, index, true)) {
                // For text "abcab" with key "ab": a match at 0 colors 0 to 2, and index becomes 1.
                // The search from 1 finds 3 and colors 3 to 5, and index becomes 4. The search
                // from 4 finds nothing and returns -1, which ends the loop.
                int end = keyText.length() + index;
                builder.setSpan(new ForegroundColorSpan(this.highlightColor), index, end, 33);
                // The next search starts one past the match start, not past its end, so
                // overlapping matches are all colored. For "aaa" with key "aa", both 0 to 2 and 1
                // to 3 get spans.
                ++index;
            }

            textView.setText(builder);
        } else {
            // With no match the plain text is set, which also clears spans left from an earlier
            // bind of a recycled row.
            textView.setText(text);
        }

    }

    /**
     * Applies the single-keyword scan for each key in turn to one builder, so matches of different
     * keys can overlap and all get colored. An empty key list or no matches still sets the text
     * with no highlight.
     */
    protected final void highlightKeywords(@NotNull String str, @NotNull ArrayList<String> keyText, @NotNull TextView textView) {
        CharSequence text = (CharSequence)str;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (String key : keyText) {
            int start = StringsKt.indexOf(text, key, 0, true);
            if (start > -1) {
                for(int index = start; index > -1; index = StringsKt.indexOf(text, key, index, true)) {
                    int end = key.length() + index;
                    builder.setSpan(new ForegroundColorSpan(this.highlightColor), index, end, 33);
                    ++index;
                }
            }
        }

        textView.setText(builder);
    }
}
