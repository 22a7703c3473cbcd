/*
 * A function reference to the MultiTypeAdapter.SimpleViewHolder constructor that takes a View,
 * shared as one INSTANCE. invoke casts its argument to View and builds the holder through
 * createHolder. getName, getOwner and getSignature describe the referenced constructor for Kotlin
 * reflection. MultiTypeAdapter2.addType passes it as the holder factory, so every type registered
 * that way binds against a SimpleViewHolder.
 */
package com.syvonix.finochat.modules.base;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class ViewHolderCtor extends FunctionReference implements Function1 {
    public static final ViewHolderCtor INSTANCE;

    @NotNull
    public final MultiTypeAdapter.SimpleViewHolder createHolder(@NotNull View p1) {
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
        return "<init>(Landroid/view/View;)V";
    }

    ViewHolderCtor() {
        super(1);
    }

    static {
        ViewHolderCtor instance = new ViewHolderCtor();
        INSTANCE = instance;
    }

    @Override
    public Object invoke(Object view) {
        return this.createHolder((View)view);
    }
}
