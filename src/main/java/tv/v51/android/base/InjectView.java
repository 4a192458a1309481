/*
 * Runtime-retained field marker, which ComponentDispatcher finds by reflection to attach and
 * register components.
 */
package tv.v51.android.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectView {
}
