/*
 * Singleton one-argument function that builds a ShareViewHolder around an inflated row View;
 * SharePopupWindow passes it to MultiTypeAdapter.registerType with the share row layout. invoke
 * casts its argument to View and calls createHolder, which rejects a null view and returns a new
 * holder on every call.
 */
package com.syvonix.finochat.mine.view;

import android.view.View;

import com.syvonix.finochat.widget.ShareViewHolder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

// Constructor reference to ShareViewHolder, used as the adapter's holder factory.
final class ItemViewHolderFactory extends FunctionReference implements Function1 {
    public static final ItemViewHolderFactory INSTANCE = new ItemViewHolderFactory();

    ItemViewHolderFactory() {
        super(1);
    }

    @NotNull
    public final ShareViewHolder createHolder(@NotNull View p1) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new ShareViewHolder(p1);
    }

    /**
     * getName, getOwner and getSignature together describe the target as ShareViewHolder's
     * constructor taking one View, so they must change together with createHolder.
     */
    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ShareViewHolder.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    @Override
    public Object invoke(Object view) {
        return createHolder((View) view);
    }
}
