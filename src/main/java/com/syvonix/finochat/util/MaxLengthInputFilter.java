/*
 * InputFilter that rejects an input of exactly one space and truncates other insertions so the
 * text stays within maxLength characters.
 */
package com.syvonix.finochat.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MaxLengthInputFilter implements InputFilter {

    private final int maxLength;

    public MaxLengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Nullable
    @Override
    public CharSequence filter(@Nullable CharSequence charSequence, int start, int end,
                               @NotNull Spanned spanned, int dstart, int dend) {
        if (Objects.equals(charSequence, " ")) {
            return "";
        }

        // keep is how many new characters still fit. With maxLength 10, 8 existing characters and
        // nothing selected, inserting 5 gives keep 2, so only the first 2 are kept. keep of 0 or
        // less rejects the input, and a null result accepts it unchanged.
        int keep = maxLength - (spanned.length() - (dend - dstart));
        CharSequence result = null;
        if (keep <= 0) {
            result = "";
        } else if (keep < end - start && charSequence != null) {
            result = charSequence
                    .subSequence(start, start + keep);
        }

        return result;
    }
}
