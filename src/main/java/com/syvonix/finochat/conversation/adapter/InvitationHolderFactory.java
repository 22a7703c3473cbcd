/*
 * Builds an InvitationViewHolder from an item view, a context and a session, through one shared
 * callable with no state that the invitation list adapter registers for view type 0. As a Kotlin
 * FunctionReference that implements Function3, its untyped invoke casts its three arguments and
 * forwards them to the typed invoke, which calls the constructor. getName, getOwner and
 * getSignature describe that constructor to Kotlin reflection.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.conversation.roomlist.InvitationViewHolder;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

final class InvitationHolderFactory extends FunctionReference implements Function3 {

    public static final InvitationHolderFactory INSTANCE = new InvitationHolderFactory();

    InvitationHolderFactory() {
        // The arity passed to FunctionReference is 3, which matches the three constructor
        // parameters.
        super(3);
    }

    @NotNull
    public final InvitationViewHolder invoke(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        Intrinsics.checkParameterIsNotNull(itemView, "p1");
        Intrinsics.checkParameterIsNotNull(context, "p2");
        Intrinsics.checkParameterIsNotNull(session, "p3");
        return new InvitationViewHolder(itemView, context, session);
    }

    @Override
    public Object invoke(Object itemView, Object context, Object session) {
        // An argument of the wrong type fails here with a ClassCastException, before any view
        // holder is built.
        return invoke((View) itemView, (Context) context, (MXSession) session);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(InvitationViewHolder.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Landroid/view/View;Landroid/content/Context;Lorg/gallarel/androidsdk/MXSession;)V";
    }
}
