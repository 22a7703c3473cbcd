/*
 * Supplies the factory that ApiRegistry's lazy holder runs to build its handler map: invoke calls
 * createApiMap, which returns a new, empty, insertion-ordered LinkedHashMap.
 */
package com.syvonix.lib.applet.favorite.store;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import com.syvonix.lib.applet.interfaces.JsApiHandler;

final class ApiMapInitializer extends Lambda implements Function0 {
    public static final ApiMapInitializer instance = new ApiMapInitializer();

    @NotNull
    public final Map<String, JsApiHandler> createApiMap() {
        return (Map) (new LinkedHashMap());
    }

    ApiMapInitializer() {
        // The 0 is the lambda's arity, which matches Function0's no-argument invoke.
        super(0);
    }

    @Override
    public Object invoke() {
        return this.createApiMap();
    }
}
