// Stand-in for the runtime library's blang.core.ModelBuilder, which no registry here serves.
package blang.core;

public interface ModelBuilder {
  Model build();
}
