// Stand-in for the runtime library's blang.types.StaticUtils, which no registry here serves.
package blang.types;

import blang.core.RealVar;
import blang.types.internals.IntScalar;
import blang.types.internals.RealScalar;

import java.util.ArrayList;
import java.util.List;

public class StaticUtils {
  /** A list of n fresh latent reals. */
  public static List<RealVar> latentRealList(int n) {
    List<RealVar> result = new ArrayList<RealVar>();
    for (int i = 0; i < n; i++)
      result.add(latentReal());
    return result;
  }

  public static RealScalar latentReal() {
    return new RealScalar(0.0);
  }

  public static IntScalar latentInt() {
    return new IntScalar(0);
  }
}
