/*
 * Feeds a RecyclerView with a mixed list of search results: section titles, contacts, rooms and
 * "more" rows. setResults fills the results list, and getItemViewType maps each result's type
 * string to a view type. onCreateViewHolder routes through createHolder and inflateHolder to build
 * the matching holder, and onBindViewHolder hands the row's result to that holder's bind. The item
 * listener, the selection listener and the one selectedRooms list go to every contact and room
 * holder, so they all read the same selection. removeRoom deselects a room through the selection
 * listener and drops its row.
 */
package com.syvonix.finochat.finocontacts.contact.forward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.ItemClickHolder;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.RoomViewHolder;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.SearchContactViewHolder;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.SearchResultViewHolder;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.SearchTitleViewHolder;
import com.syvonix.finochat.finocontacts.contact.forward.search.ContactResult;
import com.syvonix.finochat.finocontacts.contact.forward.search.RoomResult;
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class ForwardSearchAdapter extends RecyclerView.Adapter {

    /**
     * Holds the single entry describing the lazily created inflater property, which getInflater
     * looks up next to inflater$delegate.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ForwardSearchAdapter.class), "mInflater", "getMInflater()Landroid/view/LayoutInflater;"))};

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public interface ChatSelectListener {
        void onChatSelected(@NotNull String userId, @NotNull String roomId);
    }

    public interface ItemClickListener {
        void onItemClick(@NotNull String userId);

        void onItemToggle(@NotNull String userId);
    }

    @NotNull
    private final Context context;
    private final ItemClickListener itemListener;
    /**
     * May be null. removeRoom then skips the deselect call, and the holders receive null too.
     */
    private final RoomSelectionListener selectListener;
    /**
     * The same list object is handed to each contact and room holder, which check membership in it
     * to set their checkboxes.
     */
    private final ArrayList<RoomSummary> selectedRooms;

    @Nullable
    private ChatSelectListener chatListener;

    /**
     * Builds the LayoutInflater from context on first access and returns the same one afterwards.
     */
    private final Lazy inflater$delegate;

    private ArrayList<SearchResult> results = new ArrayList<>();

    public ForwardSearchAdapter(@NotNull Context context, @NotNull ItemClickListener itemListener, @Nullable RoomSelectionListener selectListener, @Nullable ArrayList<RoomSummary> selectedRooms) {
        super();
        this.context = context;
        this.itemListener = itemListener;
        this.selectListener = selectListener;
        this.selectedRooms = selectedRooms;

        this.inflater$delegate = LazyKt.lazy((Function0) new InflaterFactory());
    }

    private final SearchResultViewHolder inflateHolder(ViewGroup parent, int viewType, ForwardSearchAdapter.ItemClickListener itemListener, RoomSelectionListener selectListener, ArrayList<RoomSummary> selectedRooms) {

        // View types come from getItemViewType: 3 is a contact, 4 is "more" and 1 is a catalog
        // title. Both 2 (chat) and 0 (any unknown type) fall to the default room row.
        switch (viewType) {
            case 3: {
                View v = getInflater().inflate(R.layout.finocontacts_item_forward_search_result, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(v, "v");
                return (SearchResultViewHolder) new SearchContactViewHolder(v, itemListener, selectListener, selectedRooms);
            }
            case 4: {
                View v = getInflater().inflate(R.layout.finocontacts_item_forward_search_result_more, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(v, "v");
                ItemClickHolder holder = new ItemClickHolder(v);
                holder.setListener(chatListener);
                return (SearchResultViewHolder) holder;
            }
            case 1: {
                View v = getInflater().inflate(R.layout.finocontacts_item_forward_search_result_catalog, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(v, "v");
                return (SearchResultViewHolder) new SearchTitleViewHolder(v);
            }
            default: {
                // This branch inflates through LayoutInflater.from(context) directly instead of
                // the lazy inflater; both come from the same context.
                View v = LayoutInflater.from((Context) context).inflate(R.layout.finocontacts_item_forward_search_group, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(v, "v");
                return (SearchResultViewHolder) new RoomViewHolder(v, itemListener, selectListener, selectedRooms);
            }
        }
    }

    private final LayoutInflater getInflater() {
        Lazy lazy = this.inflater$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (LayoutInflater) lazy.getValue();
    }

    @Override
    public int getItemCount() {
        return this.results.size();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so ids shift whenever rows are removed or inserted.
        return (long) position;
    }

    @NotNull
    public SearchResultViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        return this.inflateHolder(parent, viewType, this.itemListener, this.selectListener, this.selectedRooms);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((SearchResultViewHolder) holder, position);
    }

    public void bindHolder(@NotNull SearchResultViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        SearchResult e = this.results.get(position);
        Intrinsics.checkExpressionValueIsNotNull(e, "mResults[position]");
        holder.bind(e, position);
    }

    public final void setChatListener(@Nullable ForwardSearchAdapter.ChatSelectListener chatListener) {
        this.chatListener = chatListener;
    }

    public final void setResults(@Nullable List<? extends SearchResult> results) {

        // A non-empty list replaces the contents and refreshes everything. Null or empty clears
        // the list and reports a range removal of the old count: 5 rows followed by null gives
        // notifyItemRangeRemoved(0, 5).
        if (results != null && !results.isEmpty()) {
            this.results.clear();
            this.results.addAll(results);
            this.notifyDataSetChanged();
        } else {
            int oldSize = this.results.size();
            this.results.clear();
            this.notifyItemRangeRemoved(0, oldSize);
        }
    }

    /**
     * Deselects the room first, then removes the first row showing it from results and notifies
     * the adapter of the removal.
     */
    public final void removeRoom(@NotNull RoomSummary summary) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        // Deselection is reported before the row search, so it happens even when no row matches
        // the summary.
        if (this.selectListener != null) {
            this.selectListener.onRoomDeselected(summary);
        }

        int position = 0;
        // Rows are scanned in order and only the first match is removed. position counts every
        // row, including titles and "more" rows that match neither branch.
        for (SearchResult searchResult : this.results) {
            if (searchResult instanceof ContactResult) {
                String roomId;
                // A contact row matches through its friend's room. The friend record gives the
                // room id, the current session's store gives that room's summary, and that summary
                // is compared with the given one.
                Friend friend = DatabaseHolder.INSTANCE.getDaoSession().getFriendDao().load(((ContactResult)searchResult).getUserId());
                if (friend != null) {
                    roomId = friend.roomId;
                } else {
                    roomId = null;
                }
                MXDataHandler dataHandler = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getDataHandler();
                Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
                IMXStore store = dataHandler.getStore();
                RoomSummary storedSummary = store.getSummary(roomId);
                if (Intrinsics.areEqual(storedSummary, summary)) {
                    // Returning right after the remove keeps the for-each loop from going on over
                    // a list it has just changed.
                    this.results.remove(position);
                    this.notifyItemRemoved(position);
                    return;
                }
            } else if (searchResult instanceof RoomResult) {
                RoomResult result = (RoomResult) searchResult;
                if (Intrinsics.areEqual(result.getSummary(), summary)) {
                    this.results.remove(position);
                    this.notifyItemRemoved(position);
                    return;
                }
            }
            position++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        String type = this.results.get(position).getType();

        // The hash code picks a candidate case, and each case confirms it with equals. Another
        // string with the same hash therefore still falls through to 0.
        switch (type.hashCode()) {
            case 3052376:
                if (type.equals("chat")) {
                    return 2;
                }
                break;
            case 3357525:
                if (type.equals("more")) {
                    return 4;
                }
                break;
            case 555704345:
                if (type.equals("catalog")) {
                    return 1;
                }
                break;
            case 951526432:
                if (type.equals("contact")) {
                    return 3;
                }
                break;
        }

        // Any type not listed above gets 0, which inflateHolder builds as a room row.
        return 0;
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder built here is a SearchResultViewHolder, which onBindViewHolder casts back to
        // before binding.
        return (RecyclerView.ViewHolder) this.createHolder(parent, viewType);
    }

    /**
     * Supplies the lazy inflater. The Lazy calls invoke on first access, and invoke forwards to
     * create, which builds the inflater from the adapter's context.
     */
    final class InflaterFactory extends Lambda implements Function0 {

        InflaterFactory() {
            super(0);
        }

        public final LayoutInflater create() {
            return LayoutInflater.from(ForwardSearchAdapter.this.getContext());
        }

        @Override
        public Object invoke() {
            return create();
        }
    }

}
