/*
 * RecyclerView adapter that shows one list of items with several row layouts. Each registerType
 * call appends a type check and stores, under that check's index, a holder factory, a bind handler
 * and optional payload and click handlers. That index is the view type. getItemViewType asks the
 * checks in registration order, then onCreateViewHolder and onBindViewHolder look up the handlers
 * stored under the answer. Types must be registered before items are shown.
 */
package com.syvonix.finochat.modules.base;

import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiTypeAdapter<D> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * The four SparseArrays here and typeChecks share one key space: the registration index of a
    * type.
    */
   private SparseArray bindHandlers;
   private SparseArray clickHandlers;
   /**
    * String-keyed map exposed through getExtras, for callers to attach values to the adapter.
    */
   @NotNull
   private final ArrayMap<String, Object> extras;
   private SparseArray itemViewFactories;
   private final ArrayList<D> items;
   private SparseArray payloadBinders;
   /**
    * Order matters: checks are tried first to last, so an always-true check registered early hides
    * every later type.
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

   /**
    * Returns the live backing list, not a copy, so changes made through it skip the notify calls.
    */
   public static final ArrayList itemsOf(MultiTypeAdapter adapter) {
      return adapter.items;
   }

   /**
    * Default-argument entry where each mask bit marks one omitted parameter by position: 8 is
    * onBindPayloads, 0x10 is onClick and 0x20 is type. For example, mask 0x30 registers no click
    * handler and a type check that accepts everything.
    */
   public static void registerType$default(MultiTypeAdapter adapter, int itemRes, Function1 holder, Function3 onBind, Function4 onBindPayloads, Function3 onClick, Function1 type, int mask, Object marker) {
      adapter.registerType(itemRes, holder, onBind, (mask & 8) != 0 ? (Function4) null : onBindPayloads, (mask & 0x10) != 0 ? (Function3) null : onClick,
            (mask & 0x20) != 0 ? (Function1) AlwaysTrueData.INSTANCE : type);
   }

   /**
    * Same scheme one parameter shorter, so the bits shift down: 4 is onBindPayloads, 8 is onClick
    * and 0x10 is type.
    */
   public static void registerType$default(MultiTypeAdapter adapter, int itemRes, Function3 onBind, Function4 onBindPayloads, Function3 onClick, Function1 type, int mask, Object marker) {
      adapter.registerType(itemRes, onBind, (mask & 4) != 0 ? (Function4) null : onBindPayloads, (mask & 8) != 0 ? (Function3) null : onClick,
            (mask & 0x10) != 0 ? (Function1) AlwaysTrueType.INSTANCE : type);
   }

   public static void registerType$default(MultiTypeAdapter adapter, Function1 itemView, Function1 holder, Function3 onBind, Function4 onBindPayloads, Function3 onClick, Function1 type, int mask, Object marker) {
      adapter.registerType(itemView, holder, onBind, (mask & 8) != 0 ? (Function4) null : onBindPayloads, (mask & 0x10) != 0 ? (Function3) null : onClick,
            (mask & 0x20) != 0 ? (Function1) AlwaysTrueCheck.INSTANCE : type);
   }

   @NotNull
   public final ArrayMap<String, Object> getExtras() {
      return this.extras;
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   // Returns the index of the first registered type check that accepts the item, or -1.
   @Override
   public int getItemViewType(int position) {
      // For example, with a String check registered first and an always-true check second, a
      // String item gets type 0 and any other item gets type 1.
      Iterator iterator = this.typeChecks.iterator();
      int index = 0;

      int result;
      while(true) {
         if (iterator.hasNext()) {
            // The item is tested again on every call, so lookup cost grows with the number of
            // registered types.
            if (((Boolean)((Function1)iterator.next()).invoke(this.items.get(position))).booleanValue()) {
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
   public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
      // Full bind: picks the handler for the item's type and passes it the holder, the item and
      // its position.
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      ((Function3)this.bindHandlers.get(this.getItemViewType(position))).invoke(holder, this.items.get(position), position);
   }

   @Override
   public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position, @NotNull List<Object> payloads) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      Intrinsics.checkParameterIsNotNull(payloads, "payloads");
      Function4 payloadBinder = (Function4)this.payloadBinders.get(this.getItemViewType(position));
      // A partial bind happens only when payloads are non-empty and this type registered a payload
      // binder; otherwise it falls back to the full bind.
      if (payloads.isEmpty() ^ true && payloadBinder != null) {
         payloadBinder.invoke(holder, payloads, this.getItem(position), position);
      } else {
         this.onBindViewHolder(holder, position);
      }

   }

   @Override
   @NotNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      // viewType is the registration index from getItemViewType, so it selects the factory that
      // registerType stored.
      RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)((Function2)this.itemViewFactories.get(viewType)).invoke(parent, viewType);
      Function3 clickHandler = (Function3)this.clickHandlers.get(viewType);
      // The listener is set once, when the holder is created, not on every bind; types without a
      // click handler get no listener.
      if (clickHandler != null) {
         holder.itemView.setOnClickListener(new MultiTypeItemClickListener(clickHandler, holder, this, viewType));
      }

      return holder;
   }

   /**
    * Layout-resource overload: wraps itemRes in an ItemViewInflater and delegates to the general
    * registerType.
    */
   public final <VH extends RecyclerView.ViewHolder> void registerType(int itemRes, @NotNull Function1<? super View, ? extends VH> holder,
         @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind,
         @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> onBindPayloads,
         @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> onClick, @NotNull Function1<? super D, Boolean> type) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      Intrinsics.checkParameterIsNotNull(onBind, "onBind");
      Intrinsics.checkParameterIsNotNull(type, "type");
      this.registerType((Function1)new ItemViewInflater(itemRes), holder, onBind, onBindPayloads, onClick, type);
   }

   public final void registerType(int itemRes, @NotNull Function3<? super RecyclerView.ViewHolder, ? super D, ? super Integer, Unit> onBind,
         @Nullable Function4<? super RecyclerView.ViewHolder, Object, ? super D, ? super Integer, Unit> onBindPayloads,
         @Nullable Function3<? super RecyclerView.ViewHolder, ? super D, ? super Integer, Unit> onClick,
         @NotNull Function1<? super D, Boolean> type) {
      Intrinsics.checkParameterIsNotNull(onBind, "onBind");
      Intrinsics.checkParameterIsNotNull(type, "type");
      // Rows of this type use the plain SimpleViewHolder, built through HolderCreator from the
      // inflated layout.
      this.registerType(itemRes, (Function1)HolderCreator.INSTANCE, onBind, onBindPayloads, onClick, type);
   }

   public final <VH extends RecyclerView.ViewHolder> void registerType(@NotNull Function1<? super ViewGroup, ? extends View> itemView,
         @NotNull Function1<? super View, ? extends VH> holder,
         @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind,
         @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> onBindPayloads,
         @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> onClick, @NotNull Function1<? super D, Boolean> type) {
      Intrinsics.checkParameterIsNotNull(itemView, "itemView");
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      Intrinsics.checkParameterIsNotNull(onBind, "onBind");
      Intrinsics.checkParameterIsNotNull(type, "type");
      // Adding first makes the new check's index equal to the last index, size minus one, so the
      // first registration gets 0 and the second gets 1.
      this.typeChecks.add(type);
      int viewType = CollectionsKt.getLastIndex(this.typeChecks);
      this.itemViewFactories.put(viewType, new HolderFactory(holder, itemView));
      this.bindHandlers.put(viewType, (Function3)TypeIntrinsics.beforeCheckcastToFunctionOfArity(onBind, 3));
      // onBindPayloads and onClick may be null; their null entries are stored and checked for at
      // bind and create time.
      this.payloadBinders.put(viewType, (Function4)TypeIntrinsics.beforeCheckcastToFunctionOfArity(onBindPayloads, 4));
      this.clickHandlers.put(viewType, (Function3)TypeIntrinsics.beforeCheckcastToFunctionOfArity(onClick, 3));
   }

   public final void setItems(@NotNull List<? extends D> data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // Clearing and then copying replaces the whole list, and notifyDataSetChanged makes every
      // visible row rebind.
      this.items.clear();
      this.items.addAll((Collection)data);
      this.notifyDataSetChanged();
   }

   public final void addItems(@NotNull List<? extends D> data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      this.items.addAll((Collection)data);
      // The start index is the old size: with 5 items and 3 added, size becomes 8, so rows 5 to 7
      // are reported as inserted.
      this.notifyItemRangeInserted(this.items.size() - data.size(), data.size());
   }

   public final void clearItems() {
      this.items.clear();
      this.notifyDataSetChanged();
   }

   /**
    * Holder for types registered without a holder function; it only keeps the item view.
    */
   public static class SimpleViewHolder extends RecyclerView.ViewHolder {
      public SimpleViewHolder(@NotNull View itemView) {
         super(itemView);
      }
   }
}
