/*
 * Converts a stored FinApplet entity into the Applet model of the API package. It reads nineteen
 * values from the entity and passes them by position to the Applet constructor.
 */
package com.syvonix.finoapplet.model;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class MapperKt {

    @NotNull
    public static final Applet toApplet(@NotNull FinApplet finApplet) {
        // Throws before any getter runs when the entity is null.
        Intrinsics.checkParameterIsNotNull(finApplet, "$this$toApplet");
        String id = finApplet.getAppId();
        // A null app id throws here and never reaches the Applet; the other object values are
        // passed on even when null.
        Intrinsics.checkExpressionValueIsNotNull(id, "id");
        String name = finApplet.getName();
        String version = finApplet.getVersion();
        // Each local receives the getter shown on its own line, whatever the local's name. The
        // constructor call uses the locals in argument order, so changing which value an Applet
        // field gets means changing a getter here or a position in the call below.
        String apkg_id = finApplet.getPath();
        String apkg_version = finApplet.getIcon();
        String title = finApplet.getTitle();
        String description = finApplet.getAuthor();
        String owner = finApplet.getDescription();
        String type = finApplet.getCategory();
        String createdAt = finApplet.getCreatedAt();
        String updatedAt = finApplet.getUpdatedAt();
        String icon_url = finApplet.getIconUrl();
        String apkg_url = finApplet.getDownloadUrl();
        // The lists and the map are passed on as the entity returns them; this method makes no
        // copy.
        List<String> pages = finApplet.getPages();
        List<String> subpackages = finApplet.getSubPackages();
        Map<String, Object> extra = finApplet.getExtras();
        // These three are primitives, so the entity's getters supply them without null checks.
        long file_size = finApplet.getFileSize();
        int status_code = finApplet.getVersionCode();
        boolean debug = finApplet.getDebuggable();
        return new Applet(id, name, version, apkg_id, apkg_version, title, description,
                owner, type, createdAt, updatedAt, icon_url, apkg_url, pages, subpackages, extra,
                file_size, status_code, debug);
    }
}
