/*
 * Provides the ARouter-registered IThirdPartyPusher implementation; its init accepts any context,
 * null included, and does nothing. The static Companion instance has no fields and no methods of
 * its own.
 */
package com.syvonix.finchat;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.services.IThirdPartyPusher;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

@Route(path = "/finchat/thirdPartyPusher")
public final class ThirdPartyPusher implements IThirdPartyPusher {

    public static final Companion instance = new Companion(null);

    @Override
    public void init(@Nullable Context context) {
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
