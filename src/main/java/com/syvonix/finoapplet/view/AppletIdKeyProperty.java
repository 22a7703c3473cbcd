/*
 * A Kotlin property reference to Applet's id. get casts its argument to Applet and returns
 * getId(), while getOwner, getName and getSignature describe the property as id on Applet, with a
 * String-returning getter.
 */
package com.syvonix.finoapplet.view;

import com.syvonix.finoapplet.finoappletapi.Applet;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

import org.jetbrains.annotations.Nullable;

final class AppletIdKeyProperty extends PropertyReference1 {
    public static final KProperty1 INSTANCE = new AppletIdKeyProperty();

    AppletIdKeyProperty() {
    }

    @Override
    @Nullable
    public final Object get(@Nullable Object obj) {
        // An argument that is not an Applet throws ClassCastException, and a null argument throws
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
