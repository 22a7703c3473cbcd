/*
 * A RecyclerView ListAdapter that shows items of several layouts, each registered as an item type.
 * Every registration appends a filter to itemTypes and stores a holder factory, a bind function,
 * an optional payload binder and an optional click binder in sparse arrays keyed by the new list
 * index, which serves as the view type. getItemViewType picks the first filter that accepts an
 * item, and the create and bind callbacks fetch the functions stored for that view type.
 * Registration order decides priority when filters overlap.
 */
package com.syvonix.finochat.modules.base;

import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.util.DiffUtil;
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
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiTypeAdapter2<D> extends ListAdapter<D, RecyclerView.ViewHolder> {
    @NotNull
    private final ArrayMap<String, Object> extras;

    // Index in this list is the view type id of the matching item type.
    private List<Function1<D, Boolean>> itemTypes = new ArrayList<>();
    /**
     * Maps each view type id to the function that builds a holder from the parent.
     */
    private SparseArray<Function2<ViewGroup, Integer, RecyclerView.ViewHolder>> itemFactories = new SparseArray<>(1);
    private SparseArray<Function3<RecyclerView.ViewHolder, D, Integer, Unit>> bindFunctions = new SparseArray<>(1);
    /**
     * A null entry means payload updates for that type fall back to full binding.
     */
    private SparseArray<Function4<RecyclerView.ViewHolder, Object, D, Integer, Unit>> payloadBinders = new SparseArray<>(1);
    /**
     * A null entry leaves that type's item views without a click listener.
     */
    private SparseArray<Function3<RecyclerView.ViewHolder, D, Integer, Unit>> clickBinders = new SparseArray<>(1);

    /**
     * Copies the current items one by one into a fresh list that is separate from the adapter's
     * own list.
     */
    @NotNull
    public final List<D> getItems() {
        ArrayList<D> items = new ArrayList<>(this.getItemCount());
        int position = 0;

        for(int count = this.getItemCount(); position < count; ++position) {
            D item = this.getItem(position);
            items.add(item);
        }

        return (List)items;
    }

    /**
     * The item view is built from the layout id through an ItemViewInflater and then handed to
     * holder; everything else goes straight to addItemType.
     */
    public final <VH extends RecyclerView.ViewHolder> void addLayoutType(int layout, @NotNull Function1<? super View, ? extends VH> holder, @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> payloadBinder, @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> clickBinder, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.<VH>addItemType((Function1)(new ItemViewInflater(layout)), holder, onBind, payloadBinder, clickBinder, type);
    }

    // Fills in the default arguments selected by the mask bits.
    public static void addLayoutType$default(MultiTypeAdapter2 adapter, int layout, Function1 holder, Function3 onBind, Function4 payloadBinder, Function3 clickBinder, Function1 type, int mask, Object marker) {
        // Bit 8 clears payloadBinder, bit 16 clears clickBinder and bit 32 replaces type with a
        // filter that accepts every item; mask 56 keeps only layout, holder and onBind from the
        // caller.
        if((mask & 8) != 0) {
            payloadBinder = (Function4)null;
        }

        if((mask & 16) != 0) {
            clickBinder = (Function3)null;
        }

        if((mask & 32) != 0) {
            type = (Function1)AlwaysTrueFilterC.INSTANCE;
        }

        adapter.addLayoutType(layout, holder, onBind, payloadBinder, clickBinder, type);
    }

    /**
     * ViewHolderCtor serves as the holder, so items of this type bind against a plain
     * MultiTypeAdapter.SimpleViewHolder built on the item view.
     */
    public final void addType(int layout, @NotNull Function3<? super RecyclerView.ViewHolder, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super RecyclerView.ViewHolder, Object, ? super D, ? super Integer, Unit> payloadBinder, @Nullable Function3<? super RecyclerView.ViewHolder, ? super D, ? super Integer, Unit> clickBinder, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.<RecyclerView.ViewHolder>addLayoutType(layout, (Function1)ViewHolderCtor.INSTANCE, onBind, payloadBinder, clickBinder, type);
    }

    // Fills in the default arguments selected by the mask bits.
    public static void addType$default(MultiTypeAdapter2 adapter, int layout, Function3 onBind, Function4 payloadBinder, Function3 clickBinder, Function1 type, int mask, Object marker) {
        // Bits 4, 8 and 16 map to payloadBinder, clickBinder and type, one position lower than in
        // addLayoutType$default because there is no holder parameter; mask 28 leaves all three at
        // their defaults.
        if((mask & 4) != 0) {
            payloadBinder = (Function4)null;
        }

        if((mask & 8) != 0) {
            clickBinder = (Function3)null;
        }

        if((mask & 16) != 0) {
            type = (Function1)AlwaysTrueFilter.INSTANCE;
        }

        adapter.addType(layout, onBind, payloadBinder, clickBinder, type);
    }

    @Override
    public int getItemViewType(int position) {
        // Filters are tried in registration order and the first match wins; with filters
        // [isHeader, always true], a header gets type 0 and every other item gets type 1. The
        // result is -1 when no filter accepts the item.
        int typeId = 0;

        for(Function1<D, Boolean> type : this.itemTypes) {
            D item = this.getItem(position);
            if(((Boolean)type.invoke(item)).booleanValue()) {
                return typeId;
            }

            ++typeId;
        }

        return -1;
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // The click listener is attached once per holder at creation rather than on every bind,
        // and it receives the holder and this adapter instead of a fixed item.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)this.itemFactories.get(viewType).invoke(parent, viewType);
        Function3 clickBinder = (Function3)this.clickBinders.get(viewType);
        if(clickBinder != null) {
            View itemView = holder.itemView;
            View.OnClickListener listener = (View.OnClickListener)(new ItemClickListener(clickBinder, holder, this, viewType));
            itemView.setOnClickListener(listener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the filters to pick the bind function, which is then
        // called with the holder, the item and the position.
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        ((Function3)this.bindFunctions.get(this.getItemViewType(position))).invoke(holder, this.getItem(position), Integer.valueOf(position));
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position, @NotNull List<Object> payloads) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(payloads, "payloads");
        // When payloads exist and the type has a payload binder, the whole payload list is passed
        // as its Object argument; an empty list or a missing binder falls back to full binding.
        Function4 payloadBinder = (Function4)this.payloadBinders.get(this.getItemViewType(position));
        if(!payloads.isEmpty() && payloadBinder != null) {
            payloadBinder.invoke(holder, payloads, this.getItem(position), Integer.valueOf(position));
        } else {
            this.onBindViewHolder(holder, position);
        }

    }

    public final <VH extends RecyclerView.ViewHolder> void addItemType(@NotNull Function1<? super ViewGroup, ? extends View> itemView, @NotNull Function1<? super View, ? extends VH> holder, @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> payloadBinder, @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> clickBinder, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        // The type's index, read right after appending, becomes its view type id; the third
        // registration gets id 2, and all four sparse arrays are keyed by it, with null binders
        // stored as null entries.
        this.itemTypes.add((Function1)type);
        int typeId = CollectionsKt.getLastIndex(this.itemTypes);
        this.itemFactories.put(typeId, (Function2)(new ViewHolderFactory(holder, itemView)));
        this.bindFunctions.put(typeId, (Function3)TypeIntrinsics.beforeCheckcastToFunctionOfArity(onBind, 3));
        this.payloadBinders.put(typeId, (Function4)TypeIntrinsics.beforeCheckcastToFunctionOfArity(payloadBinder, 4));
        this.clickBinders.put(typeId, (Function3)TypeIntrinsics.beforeCheckcastToFunctionOfArity(clickBinder, 3));
    }

    // Fills in the default arguments selected by the mask bits.
    public static void addItemType$default(MultiTypeAdapter2 adapter, Function1 itemView, Function1 holder, Function3 onBind, Function4 payloadBinder, Function3 clickBinder, Function1 type, int mask, Object marker) {
        // Uses the same bit layout as addLayoutType$default: bits 8, 16 and 32 reset
        // payloadBinder, clickBinder and type.
        if((mask & 8) != 0) {
            payloadBinder = (Function4)null;
        }

        if((mask & 16) != 0) {
            clickBinder = (Function3)null;
        }

        if((mask & 32) != 0) {
            type = (Function1)AlwaysTrueFilterE.INSTANCE;
        }

        adapter.addItemType(itemView, holder, onBind, payloadBinder, clickBinder, type);
    }

    // Gives ItemClickListener access to the protected getItem.
    public static final Object itemAt(MultiTypeAdapter2 adapter, int position) {
        return adapter.getItem(position);
    }

    /**
     * ListAdapter uses the diff callback to compare submitted lists.
     */
    public MultiTypeAdapter2(@NotNull DiffUtil.ItemCallback<D> diffCallback) {
        super(diffCallback);
        Intrinsics.checkParameterIsNotNull(diffCallback, "diffCallback");
        this.extras = new ArrayMap<>();
    }
}
