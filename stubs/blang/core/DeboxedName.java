// Stand-in for the runtime library's blang.core.DeboxedName, which no registry here serves.
package blang.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface DeboxedName {
  String value();
}
