/*
 * Pairs a name with a function that takes an IFinAppAidlServer and returns any result, so one
 * server call can be carried around as a plain value. Equality and hashing use both fields. Two
 * entries match only when their names are equal and their function objects are equal.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AidlServerApi {
    @NotNull private final String name;
    @NotNull private final Function1<IFinAppAidlServer, Object> api;

    public AidlServerApi(@NotNull String name, @NotNull Function1<? super IFinAppAidlServer, ? extends Object> api) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(api, "api");
        this.name = name;
        // The unchecked cast drops the wildcards. This holds because a function that accepts a
        // supertype of IFinAppAidlServer also accepts IFinAppAidlServer itself.
        this.api = (Function1<IFinAppAidlServer, Object>) api;
    }

    @NotNull public final String getName() {
        return this.name;
    }

    @NotNull public final Function1<IFinAppAidlServer, Object> getApi() {
        return this.api;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof AidlServerApi) {
                AidlServerApi aidlServerApi = (AidlServerApi) obj;
                if (Intrinsics.areEqual(this.name, aidlServerApi.name) && Intrinsics.areEqual(this.api, aidlServerApi.api)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.name;
        int i = 0;
        // The hash is the name's hash times 31 plus the api's hash. For example, name "a" (hash
        // 97) contributes 3007 before the api hash is added.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        Function1<IFinAppAidlServer, Object> api = this.api;
        if (api != null) {
            i = api.hashCode();
        }
        return hashCode + i;
    }

    @Override
    @NotNull public String toString() {
        return "AidlServerApi(name=" + this.name + ", api=" + this.api + ")";
    }
}
