// Stand-in for ARouter's @Route: marks a routed Activity, Fragment or IProvider. Kept at run time,
// so the stand-in's route table can find it by scanning the classpath.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    /** The route path, e.g. "/finoroom/roomActivity". */
    String path();

    String group() default "";

    String name() default "";

    int extras() default Integer.MIN_VALUE;

    int priority() default -1;
}
