// Stand-in for the runtime library's blang.distributions.Bernoulli, which no registry here serves.
package blang.distributions;

import blang.core.IntVar;
import blang.core.ModelComponent;
import blang.core.RealVar;

import java.util.function.Supplier;

/** Bernoulli factor; the probability is read through its supplier on every call. */
public class Bernoulli implements ModelComponent {
  private final IntVar realization;
  private final Supplier<RealVar> probability;

  public Bernoulli(IntVar realization, Supplier<RealVar> probability) {
    this.realization = realization;
    this.probability = probability;
  }

  public double logDensity() {
    final double p = probability.get().doubleValue();
    switch (realization.intValue()) {
      case 1: return Math.log(p);
      case 0: return Math.log(1 - p);
      default: return Double.NEGATIVE_INFINITY;
    }
  }
}
