// Stand-in for the runtime library's blang.core.ModelComponent, which no registry here serves.
package blang.core;

/** A factor of a model; the runner sums the log densities of all factors. */
public interface ModelComponent {
  double logDensity();
}
