/*
 * Builds and holds a Bayesian change-point model with incidents observed at temperatures. Each
 * incident is a Bernoulli draw whose probability is the logistic of one of two failure parameters,
 * picked by whether its temperature lies below the change point. The two failure parameters get
 * Normal priors with parameters 0.0 and 100.0, and the change point gets one with 70.0 and 100.0.
 * A prediction variable is scored the same way as an incident at a fixed temperature of 31. The
 * Builder fills any unset latent variable with a fresh latent one, and components() turns the
 * fields into the factor list.
 */
package ex.cp;

import bayonet.math.SpecialFunctions;

import blang.core.ConstantSupplier;
import blang.core.DeboxedName;
import blang.core.IntVar;
import blang.core.Model;
import blang.core.ModelBuilder;
import blang.core.ModelComponent;
import blang.core.Param;
import blang.core.RealConstant;
import blang.core.RealVar;
import blang.distributions.Bernoulli;
import blang.distributions.Normal;
import blang.inits.Arg;
import blang.inits.DesignatedConstructor;
import blang.types.StaticUtils;

import ca.ubc.stat.blang.StaticJavaUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.xtext.xbase.lib.ExclusiveRange;

/**
 * Change point model: each incident is Bernoulli with a logistic probability whose parameter
 * depends on whether the temperature lies below the change point.
 */
public class ChallengerChangePoint implements Model {

  /*
   * Latent parameters
   */
  private final List<RealVar> failureParameters;
  private final RealVar changePoint;
  /**
   * Latent outcome drawn as an incident would be at temperature 31; see predictionProbability.
   */
  private final IntVar prediction;
  
  /*
   * Data we are fitting:
   */
  private final List<IntVar> incidents;
  
  /**
   * Wrapped in a supplier so that every accessor and components() reads the list through get();
   * build() passes a ConstantSupplier around the given list.
   */
  @Param 
  private final Supplier<List<RealVar>> temperatures;
  
  ///////***********************///////
  // Auto-generated model stuff
  ///////***********************///////
  
  public static class Builder implements ModelBuilder 
  {
      /**
       * Set only by builderFromCommandLine; when true, build() skips the checks that incidents and
       * temperatures were set.
       */
      private boolean fromCommandLine = false;
      /**
       * Stays null unless set by the setter or by argument parsing, so build() tests for null
       * before isPresent().
       */
      @Arg 
      public Optional<List<RealVar>> failureParameters;
      
      public Builder setFailureParameters(List<RealVar> failureParameters) {
          this.failureParameters = Optional.of(failureParameters);
          return this;
      }
      
      @Arg
      public Optional<RealVar> changePoint;
      
      public Builder setChangePoint(RealVar changePoint) {
          this.changePoint = Optional.of(changePoint);
          return this;
      }
      
      @Arg
      public Optional<IntVar> prediction;
      
      public Builder setPrediction(IntVar prediction) {
          this.prediction = Optional.of(prediction);
          return this;
      }
      
      private boolean incidents_initialized = false;
      @Arg 
      public List<IntVar> incidents;
      
      public Builder setIncidents(List<IntVar> incidents) {
      	incidents_initialized = true;
      	this.incidents = incidents;
      	return this;
      }
      
      private boolean temperatures_initialized = false;
      @Arg 
      public List<RealVar> temperatures;
      
      public Builder setTemperatures(List<RealVar> temperatures) {
      	temperatures_initialized = true;
      	this.temperatures = temperatures;
      	return this;
      }
      
      
      @Override
      public ChallengerChangePoint build() 
      {
          // Each latent field resolves to the supplied value or else to a new latent default. The
          // order is failure parameters, then change point, then prediction, because the later
          // default methods take the values already resolved.
          List<RealVar> failureParameters;
          if (this.failureParameters != null && this.failureParameters.isPresent()) 
          {
              failureParameters = this.failureParameters.get();
          }
          else 
          {
              failureParameters = defaultFailureParameters();
          }
          	
        
        
          RealVar changePoint;
          if (this.changePoint != null && this.changePoint.isPresent()) 
          {
              changePoint = this.changePoint.get();
          }
          else 
          {
              changePoint = defaultChangePoint(failureParameters);
          }
          	
        
        
          IntVar prediction;
          if (this.prediction != null && this.prediction.isPresent()) 
          {
              prediction = this.prediction.get();
          }
          else 
          {
              prediction = defaultPrediction(failureParameters, changePoint);
          }
          	
        // Both required lists are checked only outside command-line use, so a builder that skips a
        // setter fails here, not later inside components().
        if (!fromCommandLine && !incidents_initialized)
            throw new RuntimeException("Not all fields were set in the builder, e.g. missing incidents");
        	
        if (!fromCommandLine && !temperatures_initialized)
            throw new RuntimeException("Not all fields were set in the builder, e.g. missing temperatures");
        	
          return new ChallengerChangePoint(failureParameters, changePoint, prediction, incidents, new ConstantSupplier(temperatures));
      }
  }

       
  @DesignatedConstructor
  public static Builder builderFromCommandLine() {
      Builder result = new Builder();
      result.fromCommandLine = true;
      return result;
  }
  
  	public List<RealVar> getFailureParameters()
  	{
  		return failureParameters;
  	}
      	
  	public RealVar getChangePoint()
  	{
  		return changePoint;
  	}
      	
  	public IntVar getPrediction()
  	{
  		return prediction;
  	}
      	
  	public List<IntVar> getIncidents()
  	{
  		return incidents;
  	}
      	
  	public List<RealVar> getTemperatures()
  	{
  		return temperatures.get();
  	}
      
  
  /////************
  // auto-generated main method
  /////************
  /**
   * Hands the command line arguments to the runner for this model's builder.
   */
  public static void main(String[] arguments)
  {
    StaticJavaUtils.callRunner(Builder.class, arguments);
  }

/**
 * Yields the failure parameter list itself, so components() adds one Normal prior per entry. The
 * extra arguments are unused.
 */
private static Iterable<RealVar> failureParameterItems(List<RealVar> failureParameters , RealVar changePoint , IntVar prediction , List<IntVar> incidents , List<RealVar> temperatures)
{
return failureParameters;
}

	
private static RealVar failureParameterValue(RealVar failureParameter, List<RealVar> failureParameters , RealVar changePoint , IntVar prediction , List<IntVar> incidents , List<RealVar> temperatures)
{
return failureParameter;
}



/**
 * Gives a new RealConstant on each call; the supplier below hands it out as a prior parameter,
 * with toString giving the text shown for it.
 */
private static RealVar zeroConstant() {
  return new RealConstant(0.0);
  }

public static class ZeroConstantSupplier implements Supplier<RealVar> {
  public RealVar get() {
    return zeroConstant();
  }
  public String toString() {
    return "0.0";
  }
}



/**
 * Second parameter of the Normal prior on each failure parameter.
 */
private static RealVar hundredConstant() {
  return new RealConstant(100.0);
  }

public static class HundredConstantSupplier implements Supplier<RealVar> {
  public RealVar get() {
    return hundredConstant();
  }
  public String toString() {
    return "100.0";
  }
}


private static RealVar changePointValue(List<RealVar> failureParameters , RealVar changePoint , IntVar prediction , List<IntVar> incidents , List<RealVar> temperatures)
{
return changePoint;
}



/**
 * First parameter of the change point's Normal prior.
 */
private static RealVar seventyConstant() {
  return new RealConstant(70.0);
  }

public static class SeventyConstantSupplier implements Supplier<RealVar> {
  public RealVar get() {
    return seventyConstant();
  }
  public String toString() {
    return "70.0";
  }
}



/**
 * Second parameter of the change point's Normal prior.
 */
private static RealVar hundredConstantSecond() {
  return new RealConstant(100.0);
  }

public static class HundredConstantSecondSupplier implements Supplier<RealVar> {
  public RealVar get() {
    return hundredConstantSecond();
  }
  public String toString() {
    return "100.0";
  }
}


/**
 * The range is ascending and exclusive of size, so 3 incidents give indices 0, 1, 2, and an empty
 * list adds no incident factors.
 */
private static Iterable<Integer> incidentIndices(List<RealVar> failureParameters , RealVar changePoint , IntVar prediction , List<IntVar> incidents , List<RealVar> temperatures)
{
  return new ExclusiveRange(0,incidents.size(),true);
}

	
/**
 * Indexed by incident position, so the temperature list must be at least as long as the incident
 * list, or get(i) throws.
 */
private static RealVar temperatureAt(int i, List<RealVar> failureParameters , RealVar changePoint , IntVar prediction , List<IntVar> incidents , List<RealVar> temperatures)
{
return temperatures.get(i);
}


private static IntVar incidentAt(int i, List<RealVar> failureParameters , RealVar changePoint , IntVar prediction , List<IntVar> incidents , List<RealVar> temperatures)
{
return incidents.get(i);
}


/**
 * Reads the current values of the temperature, change point and parameters on every call, so the
 * probability follows the sampler's current state rather than a snapshot.
 */
private static RealVar incidentProbability(RealVar temperature , List<RealVar> failureParameters , RealVar changePoint) {
  final int index;
  // The test is strict, so a temperature equal to the change point uses index 1. For example,
  // temperature 65 with change point 70 gives index 0. If failureParameters.get(0) is 0.0, the
  // probability is logistic(0) = 0.5.
  if (temperature.doubleValue() < changePoint.doubleValue())
    index = 0;
  else
    index = 1;
  // The index is only ever 0 or 1, so the list needs at least two entries; the default supplies
  // exactly two.
  final double probability = SpecialFunctions.logistic(failureParameters.get(index).doubleValue());
  return new RealConstant(probability);
}

      /**
       * Lazy probability for one incident's Bernoulli factor. It keeps references to the
       * variables, not their values, and calls incidentProbability on each get().
       */
      public static class IncidentProbabilitySupplier implements Supplier<RealVar> {
          private final RealVar temperature;
        private final List<RealVar> failureParameters;
        private final RealVar changePoint;
      
        public RealVar get() {
          return incidentProbability(temperature , failureParameters , changePoint);
        }
        public String toString() {
          return "logistic(failureParameters.get(if (temperature < changePoint) 0 else 1))";
        }
      
        public IncidentProbabilitySupplier(RealVar temperature , List<RealVar> failureParameters , RealVar changePoint) {
          this.temperature = temperature;
          this.failureParameters = failureParameters;
          this.changePoint = changePoint;
        }
      }



private static IntVar predictionValue(List<RealVar> failureParameters , RealVar changePoint , IntVar prediction , List<IntVar> incidents , List<RealVar> temperatures)
{
return prediction;
}


/**
 * Same rule as incidentProbability with the temperature fixed at 31. A change point of 40 gives
 * index 0, and a change point of 31 or below gives index 1.
 */
private static RealVar predictionProbability(List<RealVar> failureParameters , RealVar changePoint) {
  final int index;
  if (31 < changePoint.doubleValue())
    index = 0;
  else
    index = 1;
  final double probability = SpecialFunctions.logistic(failureParameters.get(index).doubleValue());
  return new RealConstant(probability);
}

      /**
       * Lazy probability for the prediction's Bernoulli factor, evaluated again on each get().
       */
      public static class PredictionProbabilitySupplier implements Supplier<RealVar> {
        private final List<RealVar> failureParameters;
        private final RealVar changePoint;
      
        public RealVar get() {
          return predictionProbability(failureParameters , changePoint);
        }
        public String toString() {
          return "logistic(failureParameters.get(if (31 < changePoint) 0 else 1))";
        }
      
        public PredictionProbabilitySupplier(List<RealVar> failureParameters , RealVar changePoint) {
          this.failureParameters = failureParameters;
          this.changePoint = changePoint;
        }
      }
        /**
   * Defaults for the fields defined as @Arg
   */
  
  
  private static  List<RealVar> defaultFailureParameters() {
    // Two latent reals, matching the indices 0 and 1 that the probability functions choose
    // between.
    return StaticUtils.latentRealList(2);
  }
  
  
  
  
  /**
   * Ignores its argument and returns a fresh latent real.
   */
  private static  RealVar defaultChangePoint(List<RealVar> failureParameters) {
    return StaticUtils.latentReal();
  }
  
  
  
  
  /**
   * Ignores its arguments and returns a fresh latent integer.
   */
  private static  IntVar defaultPrediction(List<RealVar> failureParameters , RealVar changePoint) {
    return StaticUtils.latentInt();
  }
  
  

  ///////***********************///////
  // Auto-generated model components
  ///////***********************///////
  
  public ChallengerChangePoint(
  @DeboxedName("failureParameters") List<RealVar> failureParameters, 
  @DeboxedName("changePoint") RealVar changePoint, 
  @DeboxedName("prediction") IntVar prediction, 
  @DeboxedName("incidents") List<IntVar> incidents, 
  @Param @DeboxedName("temperatures") Supplier<List<RealVar>> temperatures) 
  {
    // Stores the references as given; the builder's lists are held directly, not copied here.
    this.failureParameters = failureParameters;
    this.changePoint = changePoint;
    this.prediction = prediction;
    this.incidents = incidents;
    this.temperatures = temperatures;
  }
  
  /**
   * Assembles the factors in order: a prior per failure parameter, the change point prior, one
   * Bernoulli per incident, then the prediction's Bernoulli. Probabilities are passed as suppliers
   * so they are recomputed from current values each time a factor asks for them.
   */
  public Collection<ModelComponent> components() 
  {
  	ArrayList<ModelComponent> components = new ArrayList<ModelComponent>();
  	for (RealVar failureParameter : failureParameterItems(failureParameters , changePoint , prediction , incidents , temperatures.get()))
  	    components.add(new Normal(failureParameterValue(failureParameter, failureParameters , changePoint , prediction , incidents , temperatures.get()),new ZeroConstantSupplier() , new HundredConstantSupplier()));
  	components.add(new Normal(changePointValue(failureParameters , changePoint , prediction , incidents , temperatures.get()),new SeventyConstantSupplier() , new HundredConstantSecondSupplier()));
  	// Loops over incident positions, and each position also picks the matching temperature.
  	for (int i : incidentIndices(failureParameters , changePoint , prediction , incidents , temperatures.get())) {
  	  // The temperature variable is captured once here; the supplier then reads its value later,
  	  // when the factor asks for its probability.
  	  RealVar temperature = temperatureAt(i, failureParameters , changePoint , prediction , incidents , temperatures.get());
  	  components.add(new Bernoulli(incidentAt(i, failureParameters , changePoint , prediction , incidents , temperatures.get()),new IncidentProbabilitySupplier(temperature , failureParameters , changePoint)));
  	  }
  	// The prediction factor depends only on the failure parameters and the change point, with no
  	// data attached.
  	components.add(new Bernoulli(predictionValue(failureParameters , changePoint , prediction , incidents , temperatures.get()),new PredictionProbabilitySupplier(failureParameters , changePoint)));
  	return components;
  }
} // end of class ChallengerChangePoint
