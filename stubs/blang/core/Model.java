// Stand-in for the runtime library's blang.core.Model, which no registry here serves.
package blang.core;

import java.util.Collection;

public interface Model {
  Collection<ModelComponent> components();
}
