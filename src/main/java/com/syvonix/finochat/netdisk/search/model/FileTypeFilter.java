/*
 * Immutable pair of a filter key, such as "file" or "image_video" from FileSearchRepository, and
 * the localized name that FileSearchViewHolder displays. The constructor rejects a null key or
 * name through Kotlin's Intrinsics.
 */
package com.syvonix.finochat.netdisk.search.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 文件搜索界面首页的文件类型筛选数据实体
 */
public final class FileTypeFilter {
    @NotNull
    private final String type;
    @NotNull
    private final String name;

    @NotNull
    public final String getType() {
        return this.type;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public FileTypeFilter(@NotNull String type, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.type = type;
        this.name = name;
    }
}
