/*
 * One key/value entry, with a separate color string for the key and for the value.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import org.jetbrains.annotations.Nullable;

public final class KVItem {

    @Nullable public String key;
    @Nullable public String kcolor;
    @Nullable public String value;
    @Nullable public String vcolor;
}
