/*
 * Builds the filter choices offered on the search page, each pairing a fixed type key with a label
 * read from the Context's string resources. The constructor only registers five lazy initializers;
 * a label is looked up the first time its private getter is called and is cached for the builder's
 * lifetime. createFilters calls those getters and always adds media, file and link filters. For a
 * search that is not global it adds a members filter, whose label depends on whether the room is a
 * channel.
 */
package com.syvonix.finochatmessage.search.filter;

import android.content.Context;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.search.model.SearchFilter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomState;

public final class SearchFilterBuilder {
    /**
     * Each holder runs its initializer once, on the first getValue, and returns the cached string
     * afterwards; Kotlin's lazy synchronizes that first run by default, so concurrent first reads
     * get one value.
     */
    private final Lazy fileStr$delegate;
    private final Lazy linkStr$delegate;
    private final Lazy picAndVideo$delegate;
    private final Lazy memberMessagesSearching$delegate;
    private final Lazy memberChannelMessagesSearching$delegate;

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    /**
     * No resource is read here; each initializer calls getContext() only when its label is first
     * requested, so the context must still be usable at that point.
     */
    public SearchFilterBuilder(@NotNull Context context) {
        
        super();
        this.context = context;
        // invoke forwards to getValue, which resolves R.string.file; the other four initializers
        // have the same shape with their own string id.
        this.fileStr$delegate = LazyKt.lazy((Function0) (new Function0<String>() {
            @Override
            public String invoke() {
                return this.getValue();
            }

            public final String getValue() {
                return SearchFilterBuilder.this.getContext().getString(R.string.file);
            }
        }));
        this.linkStr$delegate = LazyKt.lazy((Function0) (new Function0<String>() {
            @Override
            public String invoke() {
                return this.getValue();
            }

            public final String getValue() {
                return SearchFilterBuilder.this.getContext().getString(R.string.link);
            }
        }));
        this.picAndVideo$delegate = LazyKt.lazy((Function0) (new Function0<String>() {
            @Override
            public String invoke() {
                return this.getValue();
            }

            public final String getValue() {
                return SearchFilterBuilder.this.getContext().getString(R.string.picture_and_video);
            }
        }));
        this.memberMessagesSearching$delegate = LazyKt.lazy((Function0) (new Function0<String>() {
            @Override
            public String invoke() {
                return this.getValue();
            }

            public final String getValue() {
                return SearchFilterBuilder.this.getContext().getString(R.string.membersMessagesSearching);
            }
        }));
        this.memberChannelMessagesSearching$delegate = LazyKt.lazy((Function0) (new Function0<String>() {
            @Override
            public String invoke() {
                return this.getValue();
            }

            public final String getValue() {
                return SearchFilterBuilder.this.getContext().getString(R.string.membersChannelMessagesSearching);
            }
        }));
    }

    /**
     * Triggers the resource lookup on the first call only; the property reference at index 0
     * matches this getter, and the next four getters use indices 1 to 4.
     */
    private final String getFileStr() {
        Lazy delegate = this.fileStr$delegate;
        KProperty property = $$delegatedProperties[0];
        return (String) delegate.getValue();
    }

    private final String getLinkStr() {
        Lazy delegate = this.linkStr$delegate;
        KProperty property = $$delegatedProperties[1];
        return (String) delegate.getValue();
    }

    private final String getPicAndVideo() {
        Lazy delegate = this.picAndVideo$delegate;
        KProperty property = $$delegatedProperties[2];
        return (String) delegate.getValue();
    }

    private final String getMemberMessagesSearching() {
        Lazy delegate = this.memberMessagesSearching$delegate;
        KProperty property = $$delegatedProperties[3];
        return (String) delegate.getValue();
    }

    private final String getMemberChannelMessagesSearching() {
        Lazy delegate = this.memberChannelMessagesSearching$delegate;
        KProperty property = $$delegatedProperties[4];
        return (String) delegate.getValue();
    }

    @NotNull
    public final ArrayList<SearchFilter> createFilters(boolean isGlobalSearch, @Nullable RoomState roomState) {
        // The capacity covers the at most four filters added below, so the list never has to grow.
        int capacity = 7;
        ArrayList<SearchFilter> filters = new ArrayList<>(capacity);
        String picAndVideo = this.getPicAndVideo();
        // The fixed order is media, file, url, and it becomes the order of entries in the returned
        // list.
        filters.add(new SearchFilter("media", picAndVideo));
        String fileStr = this.getFileStr();
        filters.add(new SearchFilter("file", fileStr));
        String linkStr = this.getLinkStr();
        filters.add(new SearchFilter("url", linkStr));
        // A global search stops at three entries. Example: isGlobalSearch false with a channel
        // room gives media, file, url, then members with the channel hint.
        if (!isGlobalSearch) {
            SearchFilter membersFilter;
            // A null roomState counts as not a channel and gets the plain member messages hint.
            if (roomState != null && roomState.isChannel) {
                String channelHint = this.getMemberChannelMessagesSearching();
                membersFilter = new SearchFilter("members", channelHint);
            } else {
                String membersHint = this.getMemberMessagesSearching();
                membersFilter = new SearchFilter("members", membersHint);
            }

            filters.add(membersFilter);
        }

        // A new list is built on every call, so a caller can change it without affecting later
        // calls.
        return filters;
    }

    @NotNull
    private final Context context;

    /**
     * Property references for the five lazily loaded labels, in the index order the getters use;
     * they carry names and getter signatures, not the values.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchFilterBuilder.class), "fileStr", "getFileStr()Ljava/lang/String;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchFilterBuilder.class), "linkStr", "getLinkStr()Ljava/lang/String;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchFilterBuilder.class), "picAndVideo", "getPicAndVideo()Ljava/lang/String;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchFilterBuilder.class), "memberMessagesSearching", "getMemberMessagesSearching()Ljava/lang/String;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchFilterBuilder.class), "memberChannelMessagesSearching", "getMemberChannelMessagesSearching()Ljava/lang/String;"))};
}
