/*
 * Builds a ContactApi implementation from the Retrofit instance ApiClient provides, so requests
 * use that client's configuration.
 */
package com.syvonix.finochat.finocontacts.contact.api;

import com.syvonix.finochat.api.ApiClient;

import org.jetbrains.annotations.NotNull;

public final class ContactApiProviderKt {
    @NotNull
    public static final ContactApi createContactApi() {
        Object contactApi = ApiClient.getRetrofit().create(ContactApi.class);
        return (ContactApi) contactApi;
    }
}
