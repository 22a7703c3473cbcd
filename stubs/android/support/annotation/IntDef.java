// Stand-in for the Android Support Library's @IntDef annotation: a plain marker with its values.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.ANNOTATION_TYPE;

@Retention(RetentionPolicy.SOURCE)
@Target({ANNOTATION_TYPE})
public @interface IntDef {
    long[] value() default {};

    boolean flag() default false;
}
