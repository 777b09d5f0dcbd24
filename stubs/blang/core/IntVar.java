// Stand-in for the runtime library's blang.core.IntVar, which no registry here serves.
package blang.core;

public interface IntVar {
  int intValue();
}
