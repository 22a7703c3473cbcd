/*
 * Shows a list of rooms, each a RoomSummaryWrapper, with a ContactViewHolder per row. The holders
 * report taps and check changes back to this adapter, which passes them on to its own Callback if
 * the owner set one. Each row's check state lives in its wrapper, so selectAll, deselectAll and
 * uncheckRoom change the wrappers and then ask for a rebind. A row shows its check box only when
 * the adapter was built checkable and checking is currently enabled.
 */
package com.syvonix.finochatmessage.select.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.select.adapter.holder.ContactViewHolder;
import com.syvonix.finochatmessage.select.model.RoomSummaryWrapper;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    ContactViewHolder.Callback {

  /**
   * The adapter owns this list. setItems copies elements into it, so later changes to the caller's
   * list are not seen here.
   */
  private final List<RoomSummaryWrapper> items = new ArrayList<>();
  private final MXSession session;
  private final LayoutInflater inflater;
  private final IMXStore store;
  /**
   * Fixed at construction. It is combined with checkEnabled in bindContact, so both must be true
   * for check boxes to show.
   */
  private final boolean checkable;
  private boolean checkEnabled = true;
  private Callback callback;

  public ContactsAdapter(@NotNull Context context, @NotNull MXSession session, boolean checkable) {
    super();
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(session, "session");
    this.session = session;
    this.checkable = checkable;
    inflater = LayoutInflater.from(context);
    // Fetched once and passed to every bind, where the holder uses it to look up each room by id.
    store = session.getDataHandler().getStore();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so an item's id changes whenever items are inserted or removed
    // before it.
    return position;
  }

  @NotNull
  public ContactViewHolder createContactViewHolder(@NotNull ViewGroup parent, int viewType) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    View view = inflater.inflate(R.layout.item_contacts, parent, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "view");
    ContactViewHolder holder = new ContactViewHolder(view);
    // Every holder reports to this adapter, which checks for its own callback before forwarding.
    holder.setCallback(this);
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever returns ContactViewHolder instances.
    bindContact((ContactViewHolder) holder, position);
  }

  public void bindContact(@NotNull ContactViewHolder holder, int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    // For example, checkable=true with checkEnabled=false passes false, so the box is hidden and a
    // tap becomes a plain item click.
    holder.bind(session, store, items.get(position), checkable && checkEnabled);
  }

  /**
   * Turns the check boxes of a multi-select adapter (checkable at construction) on or off; a
   * single-select adapter stays without them, so a tap picks the room.
   */
  public final void setCheckable(boolean checkEnabled) {
    this.checkEnabled = checkEnabled;
    // Every row's box visibility may change, so the whole list is rebound instead of single items.
    notifyDataSetChanged();
  }

  public final void setCallback(@NotNull Callback callback) {
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    this.callback = callback;
  }

  @Override
  public void onItemClick(@NotNull String roomId) {
    Intrinsics.checkParameterIsNotNull(roomId, "roomId");
    // With no callback set, item clicks are dropped.
    if (callback != null) {
      callback.onItemClick(roomId);
    }
  }

  public final void setItems(@Nullable List<RoomSummaryWrapper> items) {
    // Clearing first means a null argument leaves an empty list rather than the old items.
    this.items.clear();
    if (items != null) {
      this.items.addAll(items);
    }
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createContactViewHolder(parent, viewType);
  }

  public final void selectAll() {
    // An empty list skips the loop and the refresh.
    if (!items.isEmpty()) {
      for (RoomSummaryWrapper wrapper : items) {
        wrapper.setChecked(true);
      }
      notifyDataSetChanged();
    }
  }

  @Override
  public boolean canCheck(@NotNull String roomId) {
    Intrinsics.checkParameterIsNotNull(roomId, "roomId");
    // With no callback, every request is refused, so an unchecked row cannot be checked.
    return callback != null ? callback.canCheck(roomId) : false;
  }

  public final void deselectAll() {
    if (!items.isEmpty()) {
      for (RoomSummaryWrapper wrapper : items) {
        wrapper.setChecked(false);
      }
      notifyDataSetChanged();
    }
  }

  @Override
  public void onItemChecked(@NotNull String roomId) {
    Intrinsics.checkParameterIsNotNull(roomId, "roomId");
    if (callback != null) {
      callback.onItemChecked(roomId);
    }
  }

  // Room ids of all items, or null when the list is empty.
  @Nullable
  public final List<String> getSelectedRoomIds() {
    if (items.isEmpty()) {
      return null;
    }
    List<String> roomIds = new ArrayList<>(items.size());
    for (RoomSummaryWrapper wrapper : items) {
      roomIds.add(wrapper.getSummary().getRoomId());
    }
    return roomIds;
  }

  public final void uncheckRoom(@NotNull String roomId) {
    Intrinsics.checkParameterIsNotNull(roomId, "roomId");

    // position follows the iteration index, so notifyItemChanged targets the matching row. Only
    // the first match is changed, and if no id matches nothing is notified.
    int position = 0;
    for (RoomSummaryWrapper wrapper : items) {
      if (Intrinsics.areEqual(wrapper.getSummary().getRoomId(), roomId)) {
        wrapper.setChecked(false);
        notifyItemChanged(position);
        break;
      }
      position++;
    }
  }

  /**
   * Implemented by the owner of the list. It mirrors ContactViewHolder.Callback, which this
   * adapter itself implements.
   */
  public interface Callback {

    void onItemClick(@NotNull String roomId);

    boolean canCheck(@NotNull String roomId);

    void onItemChecked(@NotNull String roomId);
  }
}
