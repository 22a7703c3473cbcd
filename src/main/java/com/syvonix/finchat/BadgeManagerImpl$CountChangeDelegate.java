package com.syvonix.finchat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class BadgeManagerImpl$CountChangeDelegate extends ObservableProperty {
    final BadgeManagerImpl owner;

    /**
     * The first argument is not used; only initialValue seeds the property.
     */
    public BadgeManagerImpl$CountChangeDelegate(Object capturedInitialValue, Object initialValue, BadgeManagerImpl owner) {
        super(initialValue);
        this.owner = owner;
    }

    @Override
    protected void afterChange(@NotNull KProperty property, Object oldValue, Object newValue) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        int newCount = ((Number) newValue).intValue();
        // Only real changes notify the owner, which keeps identical refresh results from waking
        // listeners.
        if (((Number) oldValue).intValue() != newCount) {
            BadgeManagerImpl.notifyChanged(this.owner);
        }

    }
}
