/*
 * Supplies a Kotlin property reference that reads a BaseImageAndVideoModel's id, used by
 * ImageVideoAdapter as the key for matching items when diffing lists.
 */
package com.syvonix.finochatmessage.chat.adapter;

import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

import org.jetbrains.annotations.Nullable;

// Reference to BaseImageAndVideoModel's id property.
final class ModelIdReference extends PropertyReference1 {
    
    @Override
    public String getSignature() {
        // JVM descriptor of the getter: no arguments, returns a String.
        return "getId()Ljava/lang/String;";
    }
    
    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(BaseImageAndVideoModel.class);
    }
    
    @Override
    public String getName() {
        return "id";
    }
    
    @Override
    @Nullable
    public Object get(@Nullable Object _this) {
        // Passing anything other than a BaseImageAndVideoModel fails this cast.
        return ((BaseImageAndVideoModel)_this).getId();
    }
    
    /**
     * One shared instance serves every caller.
     */
    public final static KProperty1 idProperty = new ModelIdReference();
}
