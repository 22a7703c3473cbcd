/*
 * Supplies a Gson built from a default GsonBuilder; its single INSTANCE is a zero-argument
 * function handed to a lazy holder, and each invoke builds a new Gson.
 */
package com.syvonix.finochat.share.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonFactory extends Lambda implements Function0 {
    public static final GsonFactory INSTANCE = new GsonFactory();

    GsonFactory() {
        super(0);
    }

    public final Gson createGson() {
        return new GsonBuilder().create();
    }

    @Override
    public Object invoke() {
        return createGson();
    }
}
