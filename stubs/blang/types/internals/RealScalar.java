// Stand-in for the runtime library's blang.types.internals.RealScalar, which no registry here serves.
package blang.types.internals;

import blang.core.RealVar;

/** A mutable real, as the sampler changes it. */
public class RealScalar implements RealVar {
  private double value;

  public RealScalar(double value) {
    this.value = value;
  }

  public double doubleValue() {
    return value;
  }

  public void set(double value) {
    this.value = value;
  }
}
