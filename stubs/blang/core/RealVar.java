// Stand-in for the runtime library's blang.core.RealVar, which no registry here serves.
package blang.core;

public interface RealVar {
  double doubleValue();
}
