package com.syvonix.finochat.finosearch.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.finochat.finosearch.viewholder.ContactResultViewHolder;
import com.syvonix.finochat.finosearch.viewholder.ContactsResultHolder;
import com.syvonix.finochat.finosearch.viewholder.FileViewHolder;
import com.syvonix.finochat.finosearch.viewholder.MoreViewHolder;
import com.syvonix.finochat.finosearch.viewholder.RoomResultViewHolder;
import com.syvonix.finochat.finosearch.viewholder.RoomSummaryViewHolder;
import com.syvonix.finochat.finosearch.viewholder.SearchDividerHolder;
import com.syvonix.finochat.finosearch.viewholder.SearchResultHolder;
import com.syvonix.finochat.finosearch.viewholder.SearchResultViewHolder;
import com.syvonix.finochat.finosearch.viewholder.SearchResultViewHolder2;
import com.syvonix.finochat.finosearch.viewholder.WebResultViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Picks the row kind for each search item by its type and makes and binds the matching holder.
 */
public final class SearchResultFactory {
    private static final int TYPE_CATALOG = 1;
    private static final int TYPE_MORE = 2;
    private static final int TYPE_CONTACT = 3;
    private static final int TYPE_TAG = 4;
    private static final int TYPE_CHAT = 5;
    private static final int TYPE_MESSAGE = 6;
    private static final int TYPE_CHANNEL = 7;
    private static final int TYPE_APPLET = 8;
    private static final int TYPE_KNOWLEDGE = 9;
    private static final int TYPE_NETDISK = 10;

    @NotNull
    private final Context context;
    private final LayoutInflater inflater;

    public SearchResultFactory(@NotNull Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public int getViewType(@NotNull SearchItem item) {
        switch (item.getType()) {
            case "catalog":
                return TYPE_CATALOG;
            case "more":
                return TYPE_MORE;
            case "contact":
                return TYPE_CONTACT;
            case "tags":
                return TYPE_TAG;
            case "chat":
                return TYPE_CHAT;
            case "message":
                return TYPE_MESSAGE;
            case "channel":
                return TYPE_CHANNEL;
            case "applet":
            case "applet_all":
                return TYPE_APPLET;
            case "knowledge_base":
                return TYPE_KNOWLEDGE;
            case "netdisk":
                return TYPE_NETDISK;
            default:
                throw new IllegalArgumentException("Unknown search item type: " + item.getType());
        }
    }

    @NotNull
    public SearchResultViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CATALOG:
                return new SearchDividerHolder(inflate(R.layout.finosearch_item_search_catalog, parent));
            case TYPE_MORE:
                return new MoreViewHolder(inflate(R.layout.finosearch_item_search_more, parent));
            case TYPE_CONTACT:
                return new ContactResultViewHolder(inflate(R.layout.finosearch_item_search_result, parent));
            case TYPE_TAG:
                return new ContactsResultHolder(inflate(R.layout.finosearch_item_search_result, parent));
            case TYPE_CHAT:
                return new RoomSummaryViewHolder(inflate(R.layout.finosearch_item_search_result, parent));
            case TYPE_MESSAGE:
                return new SearchResultViewHolder2(inflate(R.layout.finosearch_item_search_result, parent));
            case TYPE_CHANNEL:
                return new RoomResultViewHolder(inflate(R.layout.finosearch_item_search_channel, parent));
            case TYPE_APPLET:
                return new SearchResultHolder(inflate(R.layout.finosearch_item_search_applet, parent));
            case TYPE_KNOWLEDGE:
                // The web-hit holder shows the article and opens its page on a tap.
                return new WebResultViewHolder(inflate(R.layout.finosearch_item_search_applet, parent));
            case TYPE_NETDISK:
                return new FileViewHolder(inflate(R.layout.finosearch_item_search_file, parent));
            default:
                throw new IllegalArgumentException("Unknown view type: " + viewType);
        }
    }

    public void onBindViewHolder(@NotNull SearchResultViewHolder holder, @NotNull List<? extends SearchItem> list, int position) {
        holder.bind(list.get(position), position);
    }

    private View inflate(int layoutRes, ViewGroup parent) {
        return inflater.inflate(layoutRes, parent, false);
    }
}
