/*
 * Exposes UploadFile's id getter as a Kotlin KProperty1, shared through idProperty, so code can
 * pass the property around as a value and read it from any UploadFile.
 */
package com.syvonix.finochat.netdisk.viewholder;

import com.syvonix.finochat.model.space.UploadFile;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

import org.jetbrains.annotations.Nullable;

final class UploadFileIdProperty extends PropertyReference1 {
    public static final KProperty1 idProperty = new UploadFileIdProperty();

    @Override
    @Nullable
    public Object get(@Nullable Object receiver) {
        // The receiver is cast without a check: a non-UploadFile throws ClassCastException and
        // null throws NullPointerException.
        return ((UploadFile) receiver).getId();
    }

    @Override
    public String getName() {
        return "id";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(UploadFile.class);
    }

    @Override
    public String getSignature() {
        // JVM descriptor of the getter: it takes no arguments and returns a String.
        return "getId()Ljava/lang/String;";
    }
}
