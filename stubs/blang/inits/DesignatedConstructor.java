// Stand-in for the runtime library's blang.inits.DesignatedConstructor, which no registry here serves.
package blang.inits;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the static method through which the runner creates a builder. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DesignatedConstructor {
}
