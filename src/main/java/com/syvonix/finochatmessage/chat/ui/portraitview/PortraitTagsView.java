/*
 * Shows a list of tag strings in a horizontal RecyclerView inflated from view_portrait_tags.
 * setData() hands the list to the nested TagsAdapter, which replaces its own copy and redraws.
 * Each TagViewHolder puts one string into the tvTag text of an item_portrait_tag row. Views found
 * by id are kept in a per-view map so repeated lookups skip findViewById.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PortraitTagsView extends FrameLayout {

  /**
   * Raw map from view id to view, created on the first lookup.
   */
  private HashMap viewCache;
  private TagsAdapter adapter;

  public PortraitTagsView(@NotNull Context context) {
    this(context, null, 0);
  }

  public PortraitTagsView(@NotNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PortraitTagsView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initViews();
  }

  private void initViews() {
    View.inflate(getContext(), R.layout.view_portrait_tags, this);
    Context context = getContext();
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    // Both lookups of rvTags go through the cache, so the second one returns the same view without
    // a new search.
    RecyclerView rvTags = (RecyclerView) this._$_findCachedViewById(R.id.rvTags);
    rvTags.setLayoutManager(layoutManager);
    Context adapterContext = this.getContext();
    this.adapter = new TagsAdapter(adapterContext);
    rvTags = (RecyclerView) this._$_findCachedViewById(R.id.rvTags);
    rvTags.setAdapter(this.adapter);
  }

  /**
   * Looks up a child by id and caches it. A null result is stored too, but the next call searches
   * again because get() cannot tell a stored null from a miss.
   */
  public View _$_findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View viewCache = (View) this.viewCache.get(id);
    if (viewCache == null) {
      viewCache = this.findViewById(id);
      this.viewCache.put(id, viewCache);
    }

    return viewCache;
  }

  public final void setData(@NotNull List<String> tags) {
    TagsAdapter adapter = this.adapter;
    // Passing true clears the existing tags, so each call replaces the list rather than appending
    // to it.
    adapter.setTags(tags, true);
  }


  public static final class TagViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private TextView tagText;

    public final void setTag(@NotNull String tag) {
      this.tagText.setText(tag);
    }

    public TagViewHolder(@NotNull View itemView) {
      super(itemView);
      View findViewById = itemView.findViewById(R.id.tvTag);
      this.tagText = (TextView) findViewById;
    }
  }

  /**
   * A raw RecyclerView.Adapter, so its overrides cast holders to TagViewHolder; only holders from
   * createTagHolder reach onBindViewHolder.
   */
  public static final class TagsAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> tags;

    @Override
    public int getItemCount() {
      return this.tags.size();
    }

    @NotNull
    public TagViewHolder createTagHolder(@NotNull ViewGroup parent, int viewType) {
      View view = this.inflater.inflate(R.layout.item_portrait_tag, parent, false);
      return new TagViewHolder(view);
    }

    public void bindTag(@NotNull PortraitTagsView.TagViewHolder holder, int position) {
      String tag = this.tags.get(position);
      holder.setTag(tag);
    }

    /**
     * With clear false, new tags are appended after the current ones. Tags are copied in, so later
     * changes to tagList do not affect the adapter, and every call redraws the whole list.
     */
    public final void setTags(@NotNull List<String> tagList, boolean clear) {
      if (clear) {
        this.tags.clear();
      }

      this.tags.addAll(tagList);
      this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindTag((PortraitTagsView.TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createTagHolder(parent, viewType);
    }

    public TagsAdapter(@NotNull Context context) {
      super();
      LayoutInflater from = LayoutInflater.from(context);
      this.inflater = from;
      // Starts empty, so the item count stays 0 until setTags is called.
      this.tags = new ArrayList<>();
    }
  }
}
