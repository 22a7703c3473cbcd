// Stand-in for the Android Support Library's @Keep annotation: a plain marker.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.*;

@Retention(RetentionPolicy.CLASS)
@Target({TYPE, FIELD, METHOD, CONSTRUCTOR, PACKAGE, ANNOTATION_TYPE})
public @interface Keep {
}
