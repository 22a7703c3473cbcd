/*
 * Common base for gallery list entries, holding a string id and a type tag that subclasses set
 * from the ImageAndVideoKt constants.
 */
package com.syvonix.finochatmessage.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class BaseImageAndVideoModel {
    private final @NotNull String id;
    private final @NotNull String type;

    public BaseImageAndVideoModel(@NotNull String id, @NotNull String type) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.id = id;
        this.type = type;
    }

    public final @NotNull String getId() {
        return this.id;
    }

    public final @NotNull String getType() {
        return this.type;
    }
}
