/*
 * Shows one row per contact tag, built from a map of tag keys to friend lists, keeping only keys
 * that start with "fino@". loadTags clears the rows and stores the pre-selection map, then builds
 * the new rows on an io thread and swaps them in on the main thread when the stream completes; the
 * stream is bound to the activity's lifecycle. Each row's count is the size of that tag's entry in
 * the pre-selection map, and the ids handed on to the row come from selectedByTag, which the
 * caller shares by reference.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.model.contact.Tag;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.tagselector.holder.TagViewHolder;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;


import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 类描述：标签列表adapter
 */

public final class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {
    public static final Companion Companion = new Companion(null);
    private final LayoutInflater inflater;
    private final RxAppCompatActivity activity;
    /**
     * Selected ids keyed by full tag key, kept as the caller's own map, so entries the caller adds
     * show up on the next bind.
     */
    private final HashMap<String, ArrayList<String>> selectedByTag;
    /**
     * Rows on screen; its contents are replaced only on the main thread, in the completion action
     * of loadTags.
     */
    private ArrayList<TagSelectItem> tags;
    /**
     * Stays null until loadTags runs with a non-empty map, and while it is null every row shows a
     * count of 0.
     */
    private HashMap<String, ArrayList<String>> preSelectMap;

    public TagAdapter(@NotNull RxAppCompatActivity activity, @NotNull HashMap<String, ArrayList<String>> selectedByTag) {
        this.activity = activity;
        this.selectedByTag = selectedByTag;
        this.inflater = this.activity.getLayoutInflater();
        this.tags = new ArrayList();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @NotNull
    @Override
    public TagViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fc_item_space_tags_item, parent, false);
        TagViewHolder dirViewHolder = new TagViewHolder(view);
        return dirViewHolder;
    }

    @Override
    public void onBindViewHolder(@NotNull TagViewHolder holder, int position) {
        // Example: if preSelectMap maps "fino@team" to three ids, the row shows 3; a missing key
        // or a null map gives 0.
        TagSelectItem tagItem = tags.get(position);
        int count = 0;
        if (preSelectMap != null) {
            ArrayList<String> list = preSelectMap.get(tagItem.getTag().getTag());
            if (list != null) {
                count = list.size();
            }
        }
        // A tag with no entry in selectedByTag gets a fresh empty list that is not stored back
        // into the map.
        holder.bind(activity, tagItem.getTag(), count, selectedByTag.get(tagItem.getTag().getTag()) == null ? new ArrayList() : selectedByTag.get(tagItem.getTag().getTag()));
    }

    /**
     * Linear scan on the full tag key; only the first match is updated and redrawn, and an unknown
     * name changes nothing.
     */
    public final void updateTagCount(@NotNull String tagName, int count) {
        for (int i = 0; i < tags.size(); i++) {
            TagSelectItem itemTag = tags.get(i);
            if (Intrinsics.areEqual(itemTag.getTag().getTag(), tagName)) {
                itemTag.setCount(count);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public final void loadTags(@NotNull HashMap<String, List<Friend>> map, @NotNull HashMap<String, ArrayList<String>> preSelectMap) {
        this.tags.clear();
        // Clearing before this check means an empty map leaves no rows, and preSelectMap keeps its
        // earlier value.
        if (map.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        this.preSelectMap = preSelectMap;
        // Redraws right away so the old rows disappear while the new ones are built in the
        // background.
        notifyDataSetChanged();
        // Written in doOnNext and read in the completion action, which the stream runs only after
        // doOnNext has finished.
        final ArrayList<TagSelectItem> loaded = new ArrayList<>();
        io.reactivex.Observable.just(map)
                .compose(activity.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<HashMap<String, List<Friend>>>() {
                    @Override
                    public final void accept(HashMap<String, List<Friend>> map) {
                        // This runs on a background thread and fills a separate list, which replaces
                        // the adapter's list on the main thread when the stream completes.
                        loaded.clear();
                        Iterable<String> keys = map.keySet();
                        Collection<String> tagKeys = new ArrayList<>();
                        Iterator<String> iterator = keys.iterator();

                        String key;
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            // The last argument is ignoreCase, so the match is case-sensitive:
                            // "fino@family" becomes a row, while "family" and "Fino@family" are
                            // dropped.
                            if (kotlin.text.StringsKt.startsWith(key, "fino@", false)) {
                                tagKeys.add(key);
                            }
                        }

                        // Row order follows the HashMap's key iteration, which has no defined
                        // order.
                        iterator = tagKeys.iterator();

                        while (iterator.hasNext()) {
                            key = iterator.next();
                            List<Friend> members = map.get(key);
                            Tag tag = new Tag(key, members);
                            TagSelectItem element = new TagSelectItem(tag, 0, 2, (DefaultConstructorMarker) null);
                            loaded.add(element);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoopConsumer.INSTANCE, ErrorConsumer.INSTANCE, new Action() {
                    @Override
                    public final void run() {
                        // Replaces the contents instead of the reference, so getItemCount keeps
                        // reading the same list object.
                        tags.clear();
                        tags.addAll(loaded);
                        notifyDataSetChanged();
                    }
                });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The onNext handler discards the map, because all of the work happens in doOnNext.
     */
    static final class NoopConsumer<T> implements Consumer<HashMap<String, List<Friend>>> {
        public static final NoopConsumer INSTANCE = new NoopConsumer();

        @Override
        public final void accept(HashMap<String, List<Friend>> it) {
        }
    }

    /**
     * The onError handler prints the stack trace and nothing else, so the user sees no message.
     */
    static final class ErrorConsumer<T> implements Consumer<Throwable> {
        public static final ErrorConsumer INSTANCE = new ErrorConsumer();

        @Override
        public final void accept(Throwable it) {
            it.printStackTrace();
        }
    }
}
