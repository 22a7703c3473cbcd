/*
 * Shows a removable list of selected tag users; each row has an avatar, the remark name and a
 * delete icon. The adapter owns the users list. setUsers replaces it, addUsers appends to it, and
 * a tap on a row's delete icon removes that user and rewrites the action bar title with the
 * remaining count. getUsers and the static getUsersOf return the live list itself.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagViewHolder;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.jakewharton.rxbinding2.view.RxView;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class TagUserAdapter extends RecyclerView.Adapter {

    @NotNull
    private final AppCompatActivity activity;
    private final LayoutInflater inflater;
    /**
     * The only backing store: getUsers and getUsersOf return this same object, so changes made
     * through them change the rows.
     */
    private final ArrayList<TagUser> users;

    public static final ArrayList getUsersOf(TagUserAdapter adapter) {
        return adapter.users;
    }

    @NotNull
    public TagViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = this.inflater.inflate(R.layout.finocontacts_item_tags_result, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "v");
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }


    public void bindHolder(@NotNull final TagViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Object item = this.users.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "mResult[position]");
        final TagUser user = (TagUser) item;
        // The avatar is keyed by the user's toFcid; the name shows the remark with no fallback.
        ImageLoaders.userAvatarLoader().loadDefault(holder.getAvatar().getContext(), user.getToFcid(), holder.getAvatar());
        holder.getName().setText(user.getRemark());
        // Removes the user on a (throttled) tap of the delete icon and updates the selected count in the title.
        RxView.clicks((View)holder.getDeleteIcon()).throttleFirst(200L, TimeUnit.MILLISECONDS).subscribe((Consumer)(new Consumer<Object>() {
            @Override
            public final void accept(Object it) {
                // The index is looked up when the tap happens, not taken from the bound position,
                // because earlier removals shift rows. For example, after row 0 is removed, the
                // user first bound at 2 is found at 1.
                int index = TagUserAdapter.getUsersOf(TagUserAdapter.this).indexOf(user);
                TagUserAdapter.getUsersOf(TagUserAdapter.this).remove(index);
                TagUserAdapter.this.notifyItemRemoved(index);
                ActionBar actionBar = TagUserAdapter.this.getActivity().getSupportActionBar();
                if (actionBar != null) {
                    // The title is a fixed prefix plus the remaining count in parentheses;
                    // removing one of 3 users shows 2.
                    actionBar.setTitle((CharSequence)("已选择(" + TagUserAdapter.getUsersOf(TagUserAdapter.this).size() + ")"));
                }

            }
        }));
    }

    /**
     * Appends to the end and notifies the positions where the new items landed.
     */
    public final void addUsers(@NotNull List<TagUser> users) {
        Intrinsics.checkParameterIsNotNull(users, "userList");
        // The old size becomes the first new position. For example, 4 existing users plus 3 added
        // notifies positions 4 to 6.
        int start = this.users.size();
        this.users.addAll((Collection) users);
        this.notifyItemRangeInserted(start, users.size());
    }

    @NotNull
    public final AppCompatActivity getActivity() {
        return this.activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((TagViewHolder) holder, position);
    }

    @NotNull
    public final ArrayList<TagUser> getUsers() {
        return this.users;
    }

    /**
     * Clears and refills the list, then redraws every row.
     */
    public final void setUsers(@NotNull List<TagUser> userList) {
        Intrinsics.checkParameterIsNotNull(userList, "userList");
        this.users.clear();
        this.users.addAll((Collection) userList);
        this.notifyDataSetChanged();
    }


    public TagUserAdapter(@NotNull AppCompatActivity activity) {
        super();
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        this.users = new ArrayList();
        // Unlike TagGroupAdapter, this adapter gets its inflater eagerly, at construction.
        this.inflater = this.activity.getLayoutInflater();
    }


}
