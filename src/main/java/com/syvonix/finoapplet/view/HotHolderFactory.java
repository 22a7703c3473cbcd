/*
 * Gives AppletActivity's hot-applet list its view holders: invoke casts its one argument to View
 * and returns a new SimpleViewHolder around it, without binding any data.
 */
package com.syvonix.finoapplet.view;

import android.view.View;

import com.syvonix.finochat.modules.base.MultiTypeAdapter.SimpleViewHolder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

// Constructor reference to SimpleViewHolder(View)
final class HotHolderFactory extends FunctionReference implements Function1 {
    public static final HotHolderFactory INSTANCE = new HotHolderFactory();

    HotHolderFactory() {
        super(1);
    }

    @NotNull
    public final SimpleViewHolder createViewHolder(@NotNull View view) {
        return new SimpleViewHolder(view);
    }

    /**
     * getName, getOwner and getSignature let Kotlin reflection see the referenced constructor:
     * "<init>" on SimpleViewHolder, taking one View and returning void.
     */
    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SimpleViewHolder.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    @Override
    public Object invoke(Object o) {
        return createViewHolder((View) o);
    }
}
