package com.syvonix.finochat.api;

import org.jetbrains.annotations.NotNull;

public final class RemarkApiProvider {
    @NotNull
    public static final RemarkApi getRemarkApi() {
        Object create = ApiClient.getRetrofit().create(RemarkApi.class);
        return (RemarkApi) create;
    }
}
