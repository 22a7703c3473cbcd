/*
 * A function reference to MultiTypeAdapter.SimpleViewHolder's constructor. invoke casts the
 * inflated item View, and createHolder wraps it in a new holder. getName, getOwner and
 * getSignature describe the reference as that class's one-View constructor.
 */
package com.syvonix.finoapplet.view;

import android.view.View;

import com.syvonix.finochat.modules.base.MultiTypeAdapter;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class FavouriteItemHolderFactory extends FunctionReference implements kotlin.jvm.functions.Function1 {
    public static final FavouriteItemHolderFactory INSTANCE = new FavouriteItemHolderFactory();

    FavouriteItemHolderFactory() {
        // Arity 1: one View goes in and one holder comes out.
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        return createHolder((View) obj);
    }

    @NotNull
    public final MultiTypeAdapter.SimpleViewHolder createHolder(@NotNull View p1) {
        // A null view throws here before any holder is built. Each call returns a new holder and
        // keeps no state.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new MultiTypeAdapter.SimpleViewHolder(p1);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(MultiTypeAdapter.SimpleViewHolder.class);
    }

    @Override
    public final String getSignature() {
        // A constructor descriptor: it takes an android.view.View and returns void.
        return "<init>(Landroid/view/View;)V";
    }
}
