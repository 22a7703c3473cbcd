/*
 * Declares a registry of tag views: it marks one tag as selected from a nullable argument, gives
 * maps from tags to all their views and to the selected views, and reports a count.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.state;

import android.view.View;

import com.syvonix.finochat.model.tags.TagResult;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TagViewRegistry {

    void setSelected(@Nullable TagResult tag);

    @NotNull
    HashMap<TagResult, View> getAllViews();

    @NotNull
    HashMap<TagResult, View> getSelectedViews();

    int getCount();
}
