/*
 * Lists tag results sorted by TagSortComparator, one TagGroupViewHolder per row. The activity
 * provides the lazily created LayoutInflater and the context for each holder. When it implements
 * TagSelectionHost, it is also the listener passed to every new holder. setTags copies and sorts
 * an incoming list, refresh rebinds every row, and RecyclerView's create and bind callbacks pass
 * to createHolder and bindHolder. The fragment type string reaches each holder unchanged.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.sorting.TagSortComparator;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagGroupViewHolder;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagSelectionHost;
import com.syvonix.finochat.model.tags.TagResult;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TagGroupAdapter extends RecyclerView.Adapter {

    // Metadata of the lazily delegated mInflater property.
    static final KProperty[] delegatedProperties;

    /**
     * Creates the inflater on the first getInflater call, which comes from createHolder, and
     * reuses it after that.
     */
    private final Lazy inflater$delegate;
    private final ArrayList<TagResult> tags;
    /**
     * Stays null when the activity is not a TagSelectionHost, and holders then receive null.
     */
    private TagSelectionHost listener;

    @NotNull
    private final Activity activity;
    private final String fragmentType;

    private final LayoutInflater getInflater() {
        Lazy lazy = this.inflater$delegate;
        KProperty property = delegatedProperties[0];
        return (LayoutInflater) lazy.getValue();
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @NotNull
    public TagGroupViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = this.getInflater().inflate(R.layout.finocontacts_item_create_group_by_tag, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        // Every holder shares the same activity, listener and fragment type; only the bound tag
        // differs between rows.
        return new TagGroupViewHolder(view, this.activity, listener, this.fragmentType);
    }

    public void bindHolder(@NotNull TagGroupViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Object tag = this.tags.get(position);
        Intrinsics.checkExpressionValueIsNotNull(tag, "mList[position]");
        holder.bind((TagResult) tag);
    }

    public final void setTags(@Nullable List<TagResult> tags) {
        // A null list is ignored and the current rows stay; an empty list clears them.
        if (tags != null) {
            this.tags.clear();
            this.tags.addAll((Collection) tags);
            // Only the adapter's own copy is sorted, so the caller's list keeps its order.
            Collections.sort((List) this.tags, (Comparator) (new TagSortComparator()));
            notifyDataSetChanged();
        }

    }

    /** Rebinds every row, so the check marks follow tags checked or unchecked on another tab. */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @NotNull
    public final Activity getActivity() {
        return this.activity;
    }

    public TagGroupAdapter(@NotNull Activity activity, @NotNull String fragmentType) {
        super();
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(fragmentType, "fragmentType");
        this.activity = activity;
        this.fragmentType = fragmentType;
        this.inflater$delegate = LazyKt.lazy((Function0) (new Function0() {
            @Override
            public final LayoutInflater invoke() {
                return TagGroupAdapter.this.getActivity().getLayoutInflater();
            }
        }));
        this.tags = new ArrayList();
        // The check runs once, at construction; the activity cannot change afterward because the
        // field is final.
        if (this.activity instanceof TagSelectionHost) {
            this.listener = (TagSelectionHost) this.activity;
        }
    }

    static {
        // Builds the single property entry, for mInflater, that getInflater reads at index 0.
        KProperty[] properties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagGroupAdapter.class), "mInflater", "getMInflater()Landroid/view/LayoutInflater;"))};
        delegatedProperties = properties;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((TagGroupViewHolder) holder, position);
    }
}
