// Stand-in for the runtime library's blang.core.ConstantSupplier, which no registry here serves.
package blang.core;

import java.util.function.Supplier;

public class ConstantSupplier<T> implements Supplier<T> {
  private final T value;

  public ConstantSupplier(T value) {
    this.value = value;
  }

  public T get() {
    return value;
  }
}
