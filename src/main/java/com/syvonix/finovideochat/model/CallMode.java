/*
 * Runtime annotation for fields, parameters and local variables that holds an AnnotationRetention
 * value, with SOURCE as the default. FinCall's constructor marks its mode parameter with it.
 */
package com.syvonix.finovideochat.model;

import kotlin.annotation.AnnotationRetention;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface CallMode {
    AnnotationRetention value() default AnnotationRetention.SOURCE;
}
