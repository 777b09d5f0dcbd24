// Stand-in for the runtime library's blang.distributions.Normal, which no registry here serves.
package blang.distributions;

import blang.core.ModelComponent;
import blang.core.RealVar;

import java.util.function.Supplier;

/** Normal factor; mean and variance are read through their suppliers on every call. */
public class Normal implements ModelComponent {
  private final RealVar realization;
  private final Supplier<RealVar> mean;
  private final Supplier<RealVar> variance;

  public Normal(RealVar realization, Supplier<RealVar> mean, Supplier<RealVar> variance) {
    this.realization = realization;
    this.mean = mean;
    this.variance = variance;
  }

  public double logDensity() {
    final double v = variance.get().doubleValue();
    final double d = realization.doubleValue() - mean.get().doubleValue();
    return -0.5 * Math.log(2 * Math.PI * v) - d * d / (2 * v);
  }
}
