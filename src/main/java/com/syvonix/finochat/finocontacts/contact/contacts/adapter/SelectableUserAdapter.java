/*
 * RecyclerView adapter listing ContactResult rows that can be picked. The adapter itself holds no
 * selection state. Every SelectableContactViewHolder gets the same selectedUsers list, listener,
 * multi-select flag and mode, so choices are tracked there. Rows are replaced wholesale with
 * setUsers and removed with clearUsers. Mode 513 hides each row's checkbox.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.holder.SelectableContactViewHolder;
import com.syvonix.finochat.finocontacts.contact.forward.search.ContactResult;
import com.syvonix.finochat.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SelectableUserAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;

    /**
     * The caller's list is stored as given and passed to every holder, so the caller sees
     * selection changes the holders make.
     */
    private final ArrayList<String> selectedUsers;
    private final ArrayList<ContactResult> users;
    private final UserSelectionListener listener;
    private final boolean multiSelect;
    /**
     * Mode is passed to each holder and, when it equals 513, hides that row's checkbox.
     */
    private final int mode;

    public SelectableUserAdapter(@NotNull Activity activity, @NotNull ArrayList<String> selectedUsers, @NotNull UserSelectionListener listener, boolean multiSelect, int mode) {
        super();
        this.selectedUsers = selectedUsers;
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.mode = mode;
        users = new ArrayList<>();

        // The inflater is fetched once from the activity and reused for every row.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        inflater = layoutInflater;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NotNull
    public SelectableContactViewHolder createItemHolder(@NotNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.finocontacts_item_forward_search_result, parent, false);
        ArrayList<String> selectedUsers = this.selectedUsers;
        UserSelectionListener listener = this.listener;
        boolean MULTI_PICKER = this.multiSelect;
        int mode = this.mode;

        SelectableContactViewHolder holder = new SelectableContactViewHolder(v, selectedUsers, listener, MULTI_PICKER, mode);
        CheckBox checkBox = holder.getCheckBox();
        // getCheckBox may return null, so visibility is only set when the row has a checkbox.
        if (null != checkBox) {
            // The checkbox is visible for every mode except 513; for example, mode 513 hides it.
            ViewExtensionsKt.setVisible(checkBox, this.mode != 513);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((SelectableContactViewHolder) holder, position);
    }

    public void bindHolder(@NotNull SelectableContactViewHolder holder, int position) {
        ContactResult data = this.users.get(position);
        // The holder receives itself as its first argument together with the row's ContactResult.
        holder.bind(holder, data);
    }

    /**
     * Clearing before addAll replaces the list, and notifyDataSetChanged redraws every row.
     */
    public final void setUsers(@NotNull List<ContactResult> users) {
        this.users.clear();
        this.users.addAll(users);
        this.notifyDataSetChanged();
    }

    public final void clearUsers() {
        // The count is read before clearing so the removal range matches the rows on screen; an
        // empty list notifies zero rows.
        int size = this.users.size();
        this.users.clear();
        this.notifyItemRangeRemoved(0, size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemHolder(parent, viewType);
    }
}
