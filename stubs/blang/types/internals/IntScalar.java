// Stand-in for the runtime library's blang.types.internals.IntScalar, which no registry here serves.
package blang.types.internals;

import blang.core.IntVar;

/** A mutable integer, as the sampler changes it. */
public class IntScalar implements IntVar {
  private int value;

  public IntScalar(int value) {
    this.value = value;
  }

  public int intValue() {
    return value;
  }

  public void set(int value) {
    this.value = value;
  }
}
