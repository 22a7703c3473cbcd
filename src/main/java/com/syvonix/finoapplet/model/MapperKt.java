package com.syvonix.finoapplet.model;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Maps the SDK's database entity onto the public Applet model, field for field.
 */
public final class MapperKt {

    @NotNull
    public static final Applet toApplet(@NotNull FinApplet $this$toApplet) {
        // Receiver must be non-null; this throws at once rather than failing further down.
        Intrinsics.checkParameterIsNotNull($this$toApplet, "$this$toApplet");
        String id = $this$toApplet.getAppId();
        // Only id is checked, so an entity with a null id throws here; every other field may pass
        // through as null.
        Intrinsics.checkExpressionValueIsNotNull(id, "id");
        String name = $this$toApplet.getName();
        String version = $this$toApplet.getVersion();
        String apkg_id = $this$toApplet.getPath();
        String apkg_version = $this$toApplet.getIcon();
        String title = $this$toApplet.getTitle();
        String description = $this$toApplet.getAuthor();
        String owner = $this$toApplet.getDescription();
        String type = $this$toApplet.getCategory();
        String createdAt = $this$toApplet.getCreatedAt();
        String updatedAt = $this$toApplet.getUpdatedAt();
        String icon_url = $this$toApplet.getIconUrl();
        String apkg_url = $this$toApplet.getDownloadUrl();
        List<String> pages = $this$toApplet.getPages();
        List<String> subpackages = $this$toApplet.getSubPackages();
        Map<String, Object> extra = $this$toApplet.getExtras();
        long file_size = $this$toApplet.getFileSize();
        int status_code = $this$toApplet.getVersionCode();
        boolean debug = $this$toApplet.getDebuggable();
        // Arguments are positional and must match the Applet constructor order exactly; swapping
        // two String fields compiles but silently mislabels data.
        return new Applet(id, name, version, apkg_id, apkg_version, title, description,
                owner, type, createdAt, updatedAt, icon_url, apkg_url, pages, subpackages, extra,
                file_size, status_code, debug);
    }
}
