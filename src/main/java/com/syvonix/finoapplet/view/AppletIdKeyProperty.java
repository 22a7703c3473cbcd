package com.syvonix.finoapplet.view;

import com.syvonix.finoapplet.finoappletapi.Applet;

import d.g.b.p;
import d.g.b.y;
import d.j.d_2;
import d.j.h;

import org.jetbrains.annotations.Nullable;

/**
 * A property reference that reads an applet's id. It behaves the same as AppletIdProperty and
 * needs a non-null Applet.
 */
final class AppletIdKeyProperty extends p {
    public static final h INSTANCE = new AppletIdKeyProperty();

    AppletIdKeyProperty() {
    }

    @Override
    @Nullable
    public final Object a(@Nullable Object obj) {
        return ((Applet) obj).getId();
    }

    @Override
    public final d_2 getOwner() {
        return y.a(Applet.class);
    }

    @Override
    public final String getName() {
        return "id";
    }

    /**
     * This describes the Applet.getId getter, so it must change if that getter changes.
     */
    @Override
    public final String getSignature() {
        return "getId()Ljava/lang/String;";
    }
}
