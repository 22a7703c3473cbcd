/*
 * A Kotlin property reference to Applet's id that behaves the same as AppletIdKeyProperty. get
 * casts to Applet and returns getId(), and the owner, name and signature describe the
 * String-returning id property.
 */
package com.syvonix.finoapplet.view;

import com.syvonix.finoapplet.finoappletapi.Applet;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

import org.jetbrains.annotations.Nullable;

final class AppletIdProperty extends PropertyReference1 {
    public static final KProperty1 INSTANCE = new AppletIdProperty();

    AppletIdProperty() {
    }

    @Override
    @Nullable
    public final Object get(@Nullable Object obj) {
        // Casting a non-Applet throws ClassCastException, and a null argument throws
        // NullPointerException.
        return ((Applet) obj).getId();
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Applet.class);
    }

    @Override
    public final String getName() {
        return "id";
    }

    @Override
    public final String getSignature() {
        // A JVM method descriptor: getId takes no arguments and returns java.lang.String.
        return "getId()Ljava/lang/String;";
    }
}
