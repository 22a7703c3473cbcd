/*
 * Exposes one shared, lazily built map from string keys to JsApiHandler objects through the
 * ApiMapProvider contract. getApiMap2 reads the lazy holder, whose first access runs
 * ApiMapInitializer.
 */
package com.syvonix.lib.applet.favorite.store;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import com.syvonix.lib.applet.interfaces.JsApiHandler;
import com.syvonix.lib.applet.service.contract.ApiMapProvider;

public final class ApiRegistry implements ApiMapProvider {

    public static final ApiRegistry instance = new ApiRegistry();

    // The API map is created lazily on first access.
    private static final Lazy apiMapLazy = LazyKt.lazy(ApiMapInitializer.instance);

    private ApiRegistry() {}

    private final Map<String, JsApiHandler> lookupApiMap() {
        Lazy lazy = apiMapLazy;
        KProperty property = apiMapDelegates[0];
        // Kotlin's default lazy builds the value once, so every caller gets the same map, and
        // entries one caller adds are seen by all.
        return (Map) lazy.getValue();
    }

    @Override
    @NotNull
    public Map<String, JsApiHandler> getApiMap2() {
        return this.lookupApiMap();
    }

    /**
     * Reflection metadata for the delegated apiMap property; lookupApiMap reads its only element.
     */
    static final KProperty[] apiMapDelegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ApiRegistry.class), "apiMap", "getApiMap()Ljava/util/Map;"))};
}
