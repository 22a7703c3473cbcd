/*
 * Builds a CategoryViewHolder from an item view, a context and a session, through one shared
 * callable with no state that the invitation list adapter registers for view type 2. As a Kotlin
 * FunctionReference that implements Function3, its untyped invoke casts the three arguments and
 * forwards them to the typed invoke, which calls the constructor. getName, getOwner and
 * getSignature describe that constructor to Kotlin reflection.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.conversation.roomlist.CategoryViewHolder;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

final class SummaryHolderFactory extends FunctionReference implements Function3 {

    public static final SummaryHolderFactory INSTANCE = new SummaryHolderFactory();

    SummaryHolderFactory() {
        super(3);
    }

    @NotNull
    public final CategoryViewHolder invoke(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        Intrinsics.checkParameterIsNotNull(itemView, "p1");
        Intrinsics.checkParameterIsNotNull(context, "p2");
        Intrinsics.checkParameterIsNotNull(session, "p3");
        return new CategoryViewHolder(itemView, context, session);
    }

    @Override
    public Object invoke(Object itemView, Object context, Object session) {
        return invoke((View) itemView, (Context) context, (MXSession) session);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(CategoryViewHolder.class);
    }

    @Override
    public final String getSignature() {
        // The descriptor lists View, Context and MXSession with a void return, the same parameters
        // the typed invoke takes.
        return "<init>(Landroid/view/View;Landroid/content/Context;Lorg/gallarel/androidsdk/MXSession;)V";
    }
}
