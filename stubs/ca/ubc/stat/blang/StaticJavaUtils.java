// Stand-in for the runtime library's ca.ubc.stat.blang.StaticJavaUtils, which no registry here
// serves: a small command-line runner that fills a model's builder and samples its latent variables.
package ca.ubc.stat.blang;

import blang.core.IntVar;
import blang.core.Model;
import blang.core.ModelComponent;
import blang.inits.Arg;
import blang.inits.DesignatedConstructor;
import blang.types.internals.IntScalar;
import blang.types.internals.RealScalar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

public class StaticJavaUtils {
  private static final int SWEEPS = 20000;
  private static final int BURN_IN = 2000;
  private static final long SEED = 1;

  /**
   * Creates the builder through the designated constructor of its enclosing class, fills its
   * @Arg fields from "--name v1 v2 ..." options, builds the model and prints the posterior mean of
   * every latent variable not given on the command line.
   */
  public static void callRunner(Class builderClass, String[] args) {
    try {
      Object builder = designatedConstructor(builderClass.getEnclosingClass()).invoke(null);
      Map<String, List<String>> options = parse(args);
      Set<Object> given = new HashSet<Object>();
      for (Field field : builderClass.getFields()) {
        if (!field.isAnnotationPresent(Arg.class))
          continue;
        String name = field.getName();
        List<String> values = options.remove(name);
        Type type = field.getGenericType();
        boolean optional = rawType(type) == Optional.class;
        if (optional)
          type = typeArgument(type);
        if (values == null) {
          if (optional)
            continue;
          throw new IllegalArgumentException("Missing option --" + name);
        }
        Object value;
        if (rawType(type) == List.class) {
          List<Object> list = new ArrayList<Object>();
          for (String text : values)
            list.add(variable(typeArgument(type), name, text));
          given.addAll(list);
          value = list;
        } else {
          if (values.size() != 1)
            throw new IllegalArgumentException("Option --" + name + " takes one value");
          value = variable(type, name, values.get(0));
          given.add(value);
        }
        field.set(builder, optional ? Optional.of(value) : value);
      }
      if (!options.isEmpty())
        throw new IllegalArgumentException("Unknown option --" + options.keySet().iterator().next());
      Model model = (Model) builderClass.getMethod("build").invoke(builder);
      sample(model, given);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  private static Method designatedConstructor(Class<?> modelClass) {
    for (Method method : modelClass.getMethods())
      if (method.isAnnotationPresent(DesignatedConstructor.class) && Modifier.isStatic(method.getModifiers()))
        return method;
    throw new IllegalArgumentException("No @DesignatedConstructor in " + modelClass.getName());
  }

  private static Map<String, List<String>> parse(String[] args) {
    Map<String, List<String>> options = new LinkedHashMap<String, List<String>>();
    List<String> current = null;
    for (String arg : args) {
      if (arg.startsWith("--")) {
        current = new ArrayList<String>();
        options.put(arg.substring(2), current);
      } else if (current == null)
        throw new IllegalArgumentException("Value " + arg + " comes before any option");
      else
        current.add(arg);
    }
    return options;
  }

  private static Class<?> rawType(Type type) {
    return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
  }

  private static Type typeArgument(Type type) {
    return ((ParameterizedType) type).getActualTypeArguments()[0];
  }

  private static Object variable(Type type, String name, String text) {
    try {
      if (type == IntVar.class)
        return new IntScalar(Integer.parseInt(text));
      return new RealScalar(Double.parseDouble(text));
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Option --" + name + " cannot take " + text, e);
    }
  }

  /**
   * Random-walk Metropolis-within-Gibbs over the RealScalar and IntScalar variables that the
   * model's fields reach and that are not in given: a real moves by a standard normal step, an
   * integer by plus or minus one, accepted on the sum of the factors' log densities.
   */
  private static void sample(Model model, Set<Object> given) throws IllegalAccessException {
    List<String> names = new ArrayList<String>();
    List<Object> latents = new ArrayList<Object>();
    for (Field field : model.getClass().getDeclaredFields()) {
      if (Modifier.isStatic(field.getModifiers()))
        continue;
      field.setAccessible(true);
      Object value = field.get(model);
      if (value instanceof List) {
        List<?> list = (List<?>) value;
        for (int i = 0; i < list.size(); i++)
          addLatent(names, latents, given, field.getName() + "[" + i + "]", list.get(i));
      } else
        addLatent(names, latents, given, field.getName(), value);
    }
    Collection<ModelComponent> components = model.components();
    Random random = new Random(SEED);
    double[] sums = new double[latents.size()];
    double current = logDensity(components);
    for (int sweep = 0; sweep < SWEEPS; sweep++)
      for (int k = 0; k < latents.size(); k++) {
        Object latent = latents.get(k);
        double old = value(latent);
        set(latent, latent instanceof IntScalar ? old + (random.nextBoolean() ? 1 : -1) : old + random.nextGaussian());
        double proposed = logDensity(components);
        if (Math.log(random.nextDouble()) < proposed - current)
          current = proposed;
        else
          set(latent, old);
        if (sweep >= BURN_IN)
          sums[k] += value(latent);
      }
    for (int k = 0; k < latents.size(); k++)
      System.out.println(names.get(k) + " " + sums[k] / (SWEEPS - BURN_IN));
  }

  private static void addLatent(List<String> names, List<Object> latents, Set<Object> given, String name, Object value) {
    if ((value instanceof RealScalar || value instanceof IntScalar) && !given.contains(value)) {
      names.add(name);
      latents.add(value);
    }
  }

  private static double logDensity(Collection<ModelComponent> components) {
    double sum = 0.0;
    for (ModelComponent component : components)
      sum += component.logDensity();
    return sum;
  }

  private static double value(Object latent) {
    return latent instanceof IntScalar ? ((IntScalar) latent).intValue() : ((RealScalar) latent).doubleValue();
  }

  private static void set(Object latent, double value) {
    if (latent instanceof IntScalar)
      ((IntScalar) latent).set((int) value);
    else
      ((RealScalar) latent).set(value);
  }
}
