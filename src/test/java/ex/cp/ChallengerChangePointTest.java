/*
 * Exercises ChallengerChangePoint in two ways: through its command-line main, whose printed "name
 * mean" lines are captured and parsed, and through its Builder, whose components are evaluated
 * directly. The main tests check which latent variables get printed and how a missing option is
 * reported. The component tests move a shared change point and check which failure parameter an
 * incident or prediction factor uses.
 */
package ex.cp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bayonet.math.SpecialFunctions;
import blang.core.IntVar;
import blang.core.ModelComponent;
import blang.core.RealVar;
import blang.types.internals.IntScalar;
import blang.types.internals.RealScalar;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ChallengerChangePointTest {
  /**
   * Twenty-three 0/1 incident flags paired by position with the temperatures on the next line.
   */
  private static final String INCIDENTS = "0 1 0 0 0 0 0 0 1 1 1 0 0 1 0 0 0 0 0 0 1 0 1";
  private static final String TEMPERATURES = "66 70 69 68 67 72 73 70 57 63 70 78 67 53 67 75 70 81 76 79 75 76 58";

  /**
   * Swaps System.out for a buffer and restores it in finally, so a throwing main cannot leave
   * later tests writing into the buffer.
   */
  private static Map<String, Double> run(String args) {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      ChallengerChangePoint.main(args.split(" "));
    } finally {
      System.setOut(out);
    }
    Map<String, Double> means = new HashMap<String, Double>();
    // Each printed line is split on spaces into a name (first token) and a mean (second token), so
    // a line without a second token would throw here.
    for (String line : printed.toString().split("\n"))
      means.put(line.split(" ")[0], Double.parseDouble(line.split(" ")[1]));
    return means;
  }

  @Test
  public void mainInfersFromData() {
    Map<String, Double> means = run("--incidents " + INCIDENTS + " --temperatures " + TEMPERATURES);
    // With incidents and temperatures given, four latent means are printed: changePoint, both
    // failureParameters entries and prediction.
    assertEquals(4, means.size());
    // 53 and 81 are the lowest and highest temperatures in TEMPERATURES.
    assertTrue(means.get("changePoint") > 53 && means.get("changePoint") < 81);
    assertTrue(means.get("failureParameters[0]") > means.get("failureParameters[1]"));
    assertTrue(means.get("prediction") > 0 && means.get("prediction") < 1);
  }

  @Test
  public void mainHoldsGivenLatentAndNamesMissingOption() {
    // A change point given on the command line is held fixed, so it is no longer printed and only
    // three means remain.
    Map<String, Double> means = run("--incidents " + INCIDENTS + " --temperatures " + TEMPERATURES + " --changePoint 65");
    assertFalse(means.containsKey("changePoint"));
    assertEquals(3, means.size());
    // Omitting --temperatures must fail with a message that names the missing option.
    Exception e = assertThrows(RuntimeException.class, () -> run("--incidents " + INCIDENTS));
    assertTrue(e.getMessage().contains("temperatures"));
  }

  @Test
  public void builderAddsOneFactorPerVariableAndChecksFields() {
    List<IntVar> incidents = List.of(new IntScalar(0), new IntScalar(1), new IntScalar(0));
    List<RealVar> temperatures = List.of(new RealScalar(66), new RealScalar(70), new RealScalar(53));
    ChallengerChangePoint model = new ChallengerChangePoint.Builder().setIncidents(incidents).setTemperatures(temperatures).build();
    // Seven components are expected for three incident/temperature pairs; the middle 3 is the term
    // that matches the number of incidents.
    assertEquals(2 + 1 + 3 + 1, model.components().size());
    Exception e = assertThrows(RuntimeException.class, () -> new ChallengerChangePoint.Builder().setIncidents(incidents).build());
    assertEquals("Not all fields were set in the builder, e.g. missing temperatures", e.getMessage());
  }

  /** Components of a model with failure parameters -1 and 2, one incident (1) at temperature 70 and prediction 1. */
  private static List<ModelComponent> components(RealScalar changePoint) {
    // Copied into a list so components can be picked by position: index 3 is the incident factor
    // and index 4 is the prediction factor.
    return new ArrayList<ModelComponent>(new ChallengerChangePoint.Builder()
        .setFailureParameters(List.of(new RealScalar(-1), new RealScalar(2)))
        .setChangePoint(changePoint).setPrediction(new IntScalar(1))
        .setIncidents(List.of(new IntScalar(1))).setTemperatures(List.of(new RealScalar(70)))
        .build().components());
  }

  @Test
  public void incidentAtChangePointUsesSecondParameterAndBelowItFirst() {
    RealScalar changePoint = new RealScalar(70);
    ModelComponent incident = components(changePoint).get(3);
    // The incident is 1 and its temperature 70 equals the change point, so the density is log p
    // with p = logistic of the second parameter, 2.
    assertEquals(Math.log(SpecialFunctions.logistic(2)), incident.logDensity(), 1e-12);
    // The same component is evaluated again without rebuilding, so it must read the change point
    // on each call; 70 is now below it and the first parameter, -1, applies.
    changePoint.set(70.5);
    assertEquals(Math.log(SpecialFunctions.logistic(-1)), incident.logDensity(), 1e-12);
  }

  @Test
  public void predictionSwitchesAt31() {
    // The prediction factor switches at 31: it uses the second parameter when the change point is
    // 31 and the first when it is 31.5.
    RealScalar changePoint = new RealScalar(31);
    ModelComponent prediction = components(changePoint).get(4);
    assertEquals(Math.log(SpecialFunctions.logistic(2)), prediction.logDensity(), 1e-12);
    changePoint.set(31.5);
    assertEquals(Math.log(SpecialFunctions.logistic(-1)), prediction.logDensity(), 1e-12);
  }
}
