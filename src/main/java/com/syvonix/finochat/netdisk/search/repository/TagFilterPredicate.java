/*
 * Function1 that queryFiltered builds once per search with the requested tag list and applies to
 * each database row through matchesTags. invoke forwards to the same check.
 */
package com.syvonix.finochat.netdisk.search.repository;

import com.syvonix.finochat.model.db.SpaceFile;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts a file only when it carries every one of the requested tags.
 */
final class TagFilterPredicate extends Lambda implements Function1 {
    final List $tags;

    TagFilterPredicate(List list) {
        super(1);
        this.$tags = list;
    }

    public final boolean matchesTags(@NotNull SpaceFile spaceFile) {
        Intrinsics.checkParameterIsNotNull(spaceFile, "model");
        Collection collection = this.$tags;
        // A null or empty request accepts every row, so a search with no tags applies no tag
        // filter.
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        List<String> tags = spaceFile.getTags();
        // A row with no tags fails any non-empty request.
        if (tags == null || tags.isEmpty()) {
            return false;
        }
        // Requested [a, b] passes against row tags [b, c, a] but fails at b against [a]. A
        // duplicate in the request only repeats the same check.
        for (String tag : (List<String>) this.$tags) {
            if (!spaceFile.getTags().contains(tag)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object invoke(Object o) {
        return matchesTags((SpaceFile) o);
    }
}
