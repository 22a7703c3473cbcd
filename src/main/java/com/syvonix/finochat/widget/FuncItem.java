/*
 * Describes one entry of a keyboard function panel as a value made of a FuncType, an icon, a
 * display name and an integer id. KeyboardFuncAdapter draws the icon as an image resource and the
 * name as label text, and passes the whole item to its click callback. equals and hashCode compare
 * all four fields.
 */
package com.syvonix.finochat.widget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FuncItem {

    @NotNull
    private FuncType type;
    /**
     * Passed straight to ImageView.setImageResource when a row is bound, so it is used as a
     * drawable resource id.
     */
    private int icon;

    @NotNull
    private String name;

    private int itemId;

    public FuncItem(@NotNull FuncType type, int icon, @NotNull String name, int id) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        this.type = type;
        this.icon = icon;
        this.name = name;
        this.itemId = id;
    }

    /**
     * Kotlin default-argument bridge: bit 8 of the mask marks the fourth argument as omitted, so
     * the id falls back to 0.
     */
    public /* synthetic */ FuncItem(FuncType type, int icon, String name, int id, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(type, icon, name, (mask & 8) != 0 ? 0 : id);
    }

    @NotNull
    public final FuncType getType() {
        return this.type;
    }

    public final int getIcon() {
        return this.icon;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final int getItemId() {
        return this.itemId;
    }

    public String toString() {
        return "FuncItem(type=" + this.type + ", icon=" + this.icon + ", name=" + this.name + ", id=" + this.itemId + ")";
    }

    public int hashCode() {
        FuncType funcType = this.type;
        int i = 0;
        // Standard 31-multiplier fold over type, icon, name and id. The null branches cannot be
        // taken for objects built through the constructor, because it rejects a null type or name.
        int hashCode = (((funcType != null ? funcType.hashCode() : 0) * 31) + this.icon) * 31;
        String str = this.name;
        if (str != null) {
            i = str.hashCode();
        }
        return ((hashCode + i) * 31) + this.itemId;
    }

    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof FuncItem) {
                FuncItem funcItem = (FuncItem) obj;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.type, funcItem.type)) {
                    if ((this.icon == funcItem.icon) && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.name, (Object) funcItem.name)) {
                        if (this.itemId == funcItem.itemId) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }
}
