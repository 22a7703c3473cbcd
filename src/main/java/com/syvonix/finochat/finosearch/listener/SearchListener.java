/*
 * Callbacks through which the search UI reports a user asking for more results of a type, or a
 * narrower search.
 */
package com.syvonix.finochat.finosearch.listener;

import org.jetbrains.annotations.NotNull;

public interface SearchListener {

    /**
     * 当用户点击这个type的更多的时候触发
     */
    void onMoreClicked(@NotNull String type);

    /**
     * 当用户点击这个type的搜索的时候触发
     */
    void onSearchSpecific(@NotNull String type);

    void onSearchSpecificMultiTypes(@NotNull String keyword);
}
