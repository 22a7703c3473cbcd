package com.syvonix.finoapplet.view;

import com.syvonix.finoapplet.finoappletapi.Applet;

import d.g.b.p;
import d.g.b.y;
import d.j.d_2;
import d.j.h;

import org.jetbrains.annotations.Nullable;

/**
 * A property reference that reads an applet's id. The input must be a non-null Applet, or the cast
 * and call fail.
 */
final class AppletIdProperty extends p {
    public static final h INSTANCE = new AppletIdProperty();

    AppletIdProperty() {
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
     * The name and signature must match Applet.getId for reflective use.
     */
    @Override
    public final String getSignature() {
        return "getId()Ljava/lang/String;";
    }
}
