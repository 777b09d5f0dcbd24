// Stand-in for the runtime library's blang.core.RealConstant, which no registry here serves.
package blang.core;

public class RealConstant implements RealVar {
  private final double value;

  public RealConstant(double value) {
    this.value = value;
  }

  public double doubleValue() {
    return value;
  }
}
