/*
 * Supplies a default Gson on demand. FinAppBaseActivity passes the single INSTANCE to LazyKt.lazy,
 * which calls invoke once to build it.
 */
package com.syvonix.lib.applet.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonProvider extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonProvider INSTANCE = new GsonProvider();

    GsonProvider() {
        super(0);
    }

    public final Gson provide() {
        return new GsonBuilder().create();
    }

    @Override
    public Gson invoke() {
        return provide();
    }
}
