package com.syvonix.finochat.modules.base;

import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import d.b.j;
import d.g.a.b_2;
import d.g.a.m;
import d.g.a.q;
import d.g.a.r;
import d.g.b.ab;
import d.g.b.l;
import d.w;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapter that picks a view type per item by testing registered predicates in order; the view type
 * is the predicate's index.
 */
public final class MultiTypeAdapter<D> extends RecyclerView.a_2<RecyclerView.w> {
   private SparseArray bindHandlers;
   private SparseArray clickHandlers;
   @NotNull
   private final ArrayMap<String, Object> extras;
   private SparseArray itemViewFactories;
   private final ArrayList<D> items;
   private SparseArray payloadBinders;
   /**
    * Order matters: the first matching predicate wins, so broad checks registered early hide later
    * ones.
    */
   private List typeChecks;

   public MultiTypeAdapter() {
      this.items = new ArrayList<>(1);
      this.typeChecks = (List)(new ArrayList());
      this.itemViewFactories = new SparseArray(1);
      this.bindHandlers = new SparseArray(1);
      this.payloadBinders = new SparseArray(1);
      this.clickHandlers = new SparseArray(1);
      this.extras = new ArrayMap<>();
   }

   public static final ArrayList access$getItems$p(MultiTypeAdapter adapter) {
      return adapter.items;
   }

   /**
    * Default-argument bridge: bits 8, 0x10 and 0x20 drop onBindPayloads, onClick and the type
    * check, which then accepts everything.
    */
   public static void registerType$default(MultiTypeAdapter adapter, int itemRes, b_2 holder, q onBind, r onBindPayloads, q onClick, b_2 type, int mask, Object marker) {
      adapter.registerType(itemRes, holder, onBind, (mask & 8) != 0 ? (r) null : onBindPayloads, (mask & 0x10) != 0 ? (q) null : onClick,
            (mask & 0x20) != 0 ? (b_2) AlwaysTrueData.INSTANCE : type);
   }

   /**
    * Here bits 4, 8 and 0x10 mark the omitted onBindPayloads, onClick and type check.
    */
   public static void registerType$default(MultiTypeAdapter adapter, int itemRes, q onBind, r onBindPayloads, q onClick, b_2 type, int mask, Object marker) {
      adapter.registerType(itemRes, onBind, (mask & 4) != 0 ? (r) null : onBindPayloads, (mask & 8) != 0 ? (q) null : onClick,
            (mask & 0x10) != 0 ? (b_2) AlwaysTrueType.INSTANCE : type);
   }

   public static void registerType$default(MultiTypeAdapter adapter, b_2 itemView, b_2 holder, q onBind, r onBindPayloads, q onClick, b_2 type, int mask, Object marker) {
      adapter.registerType(itemView, holder, onBind, (mask & 8) != 0 ? (r) null : onBindPayloads, (mask & 0x10) != 0 ? (q) null : onClick,
            (mask & 0x20) != 0 ? (b_2) AlwaysTrueCheck.INSTANCE : type);
   }

   @NotNull
   public final ArrayMap<String, Object> getExtras() {
      return this.extras;
   }

   @Override
   public int a() {
      return this.items.size();
   }

   // Returns the index of the first registered type check that accepts the item, or -1.
   @Override
   public int b(int position) {
      Iterator iterator = this.typeChecks.iterator();
      int index = 0;

      int result;
      while(true) {
         if (iterator.hasNext()) {
            if (((Boolean)((b_2)iterator.next()).invoke(this.items.get(position))).booleanValue()) {
               result = index;
               break;
            }

            ++index;
            continue;
         }

         result = -1;
         break;
      }

      return result;
   }

   public final D getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public void a(@NotNull RecyclerView.w holder, int position) {
      l.b(holder, "holder");
      ((q)this.bindHandlers.get(this.b(position))).a(holder, this.items.get(position), position);
   }

   @Override
   public void a(@NotNull RecyclerView.w holder, int position, @NotNull List<Object> payloads) {
      l.b(holder, "holder");
      l.b(payloads, "payloads");
      r payloadBinder = (r)this.payloadBinders.get(this.b(position));
      // A payload update goes to the payload binder only if payloads exist and one is registered;
      // otherwise it does a full bind.
      if (payloads.isEmpty() ^ true && payloadBinder != null) {
         payloadBinder.a(holder, payloads, this.getItem(position), position);
      } else {
         this.a(holder, position);
      }

   }

   @Override
   @NotNull
   public RecyclerView.w b(@NotNull ViewGroup parent, int viewType) {
      l.b(parent, "parent");
      RecyclerView.w holder = (RecyclerView.w)((m)this.itemViewFactories.get(viewType)).a(parent, viewType);
      q clickHandler = (q)this.clickHandlers.get(viewType);
      if (clickHandler != null) {
         // The listener is set once per holder and reads the position at click time, so recycled
         // holders report current items.
         holder.itemView.setOnClickListener(new ItemClickListener(clickHandler, holder, this, viewType));
      }

      return holder;
   }

   public final <VH extends RecyclerView.w> void registerType(int itemRes, @NotNull b_2<? super View, ? extends VH> holder,
         @NotNull q<? super VH, ? super D, ? super Integer, w> onBind,
         @Nullable r<? super VH, Object, ? super D, ? super Integer, w> onBindPayloads,
         @Nullable q<? super VH, ? super D, ? super Integer, w> onClick, @NotNull b_2<? super D, Boolean> type) {
      l.b(holder, "holder");
      l.b(onBind, "onBind");
      l.b(type, "type");
      this.registerType((b_2)new ItemViewInflater(itemRes), holder, onBind, onBindPayloads, onClick, type);
   }

   public final void registerType(int itemRes, @NotNull q<? super RecyclerView.w, ? super D, ? super Integer, w> onBind,
         @Nullable r<? super RecyclerView.w, Object, ? super D, ? super Integer, w> onBindPayloads,
         @Nullable q<? super RecyclerView.w, ? super D, ? super Integer, w> onClick,
         @NotNull b_2<? super D, Boolean> type) {
      l.b(onBind, "onBind");
      l.b(type, "type");
      this.registerType(itemRes, (b_2)HolderCreator.INSTANCE, onBind, onBindPayloads, onClick, type);
   }

   public final <VH extends RecyclerView.w> void registerType(@NotNull b_2<? super ViewGroup, ? extends View> itemView,
         @NotNull b_2<? super View, ? extends VH> holder,
         @NotNull q<? super VH, ? super D, ? super Integer, w> onBind,
         @Nullable r<? super VH, Object, ? super D, ? super Integer, w> onBindPayloads,
         @Nullable q<? super VH, ? super D, ? super Integer, w> onClick, @NotNull b_2<? super D, Boolean> type) {
      l.b(itemView, "itemView");
      l.b(holder, "holder");
      l.b(onBind, "onBind");
      l.b(type, "type");
      // Add first, then take the last index as the view type, so the first registration gets type
      // 0, the second 1.
      this.typeChecks.add(type);
      int viewType = j.a(this.typeChecks);
      this.itemViewFactories.put(viewType, new HolderFactory(holder, itemView));
      // Null onBindPayloads and onClick are stored as-is; lookups later check for null.
      this.bindHandlers.put(viewType, (q)ab.b(onBind, 3));
      this.payloadBinders.put(viewType, (r)ab.b(onBindPayloads, 4));
      this.clickHandlers.put(viewType, (q)ab.b(onClick, 3));
   }

   public final void setItems(@NotNull List<? extends D> data) {
      l.b(data, "data");
      this.items.clear();
      this.items.addAll((Collection)data);
      // A full reset notifies the whole list.
      this.g();
   }

   public final void addItems(@NotNull List<? extends D> data) {
      l.b(data, "data");
      this.items.addAll((Collection)data);
      // Notifies only the appended range; adding 3 items to 5 reports start 5, count 3.
      this.c(this.items.size() - data.size(), data.size());
   }

   public final void clearItems() {
      this.items.clear();
      this.g();
   }

   public static class SimpleViewHolder extends RecyclerView.w {
      public SimpleViewHolder(@NotNull View itemView) {
         super(itemView);
      }
   }
}
