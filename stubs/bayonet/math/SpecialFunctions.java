// Stand-in for the runtime library's bayonet.math.SpecialFunctions, which no registry here serves.
package bayonet.math;

public class SpecialFunctions {
  /** 1 / (1 + e^-x). */
  public static double logistic(double x) {
    return 1.0 / (1.0 + Math.exp(-x));
  }
}
