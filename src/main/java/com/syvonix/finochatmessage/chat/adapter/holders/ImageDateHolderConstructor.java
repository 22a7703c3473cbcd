/*
 * Function object that builds an ImageAndVideoDateViewHolder from a view; the factory registers
 * INSTANCE for view type 0. invoke casts its argument to View and calls create. getName, getOwner
 * and getSignature describe the target to Kotlin reflection as the holder's one-View constructor.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import org.jetbrains.annotations.NotNull;

final class ImageDateHolderConstructor extends FunctionReference implements Function1 {

    public static final ImageDateHolderConstructor INSTANCE = new ImageDateHolderConstructor();

    ImageDateHolderConstructor() {
        super(1);
    }

    @NotNull
    public final ImageAndVideoDateViewHolder create(@NotNull View view) {
        // Rejects a null view with a Kotlin null-check exception.
        Intrinsics.checkParameterIsNotNull(view, "p1");
        return new ImageAndVideoDateViewHolder(view);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ImageAndVideoDateViewHolder.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    @Override
    public Object invoke(Object o) {
        // A non-View argument throws ClassCastException here.
        return create((View) o);
    }
}
