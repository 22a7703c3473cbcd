/*
 * Immutable holder for four strings describing a consumer: app type, terminal, platform and
 * domain. The constructor rejects null for each one. Equality, hashing and the text form all cover
 * the four fields in the same order, so two instances built from equal strings are interchangeable
 * as map keys or set members.
 */
package com.syvonix.finochat.repository.common;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsumerUserMeta {

    @NotNull
    private final String appType;

    @NotNull
    private final String terminal;

    @NotNull
    private final String platform;

    @NotNull
    private final String domain;

    public ConsumerUserMeta(@NotNull String appType,
                            @NotNull String terminal,
                            @NotNull String platform,
                            @NotNull String domain) {
        // Each check can throw before any field is assigned, so no half-built instance escapes
        // when one argument is null.
        Intrinsics.checkParameterIsNotNull(appType, "appType");
        Intrinsics.checkParameterIsNotNull(terminal, "terminal");
        Intrinsics.checkParameterIsNotNull(platform, "platform");
        Intrinsics.checkParameterIsNotNull(domain, "domain");
        this.appType = appType;
        this.terminal = terminal;
        this.platform = platform;
        this.domain = domain;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof ConsumerUserMeta)) return false;
        ConsumerUserMeta that = (ConsumerUserMeta) other;
        return Intrinsics.areEqual(appType, that.appType) &&
                Intrinsics.areEqual(terminal, that.terminal) &&
                Intrinsics.areEqual(platform, that.platform) &&
                Intrinsics.areEqual(domain, that.domain);
    }

    @Override
    public int hashCode() {
        // This folds the fields in order with multiplier 31: ((h(appType)*31 + h(terminal))*31 +
        // h(platform))*31 + h(domain), wrapping on int overflow. Reordering these lines changes
        // every hash value.
        int result = appType != null ? appType.hashCode() : 0;
        result = 31 * result + (terminal != null ? terminal.hashCode() : 0);
        result = 31 * result + (platform != null ? platform.hashCode() : 0);
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "ConsumerUserMeta(appType=" + appType +
                ", terminal=" + terminal +
                ", platform=" + platform +
                ", domain=" + domain +
                ")";
    }

}
