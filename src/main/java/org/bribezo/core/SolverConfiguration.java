package org.bribezo.core;

/**
 * This class provides getter/setter methods to configure the satisfiability solver.
 */
public class SolverConfiguration
{
	/**
	 * Solver object to be configured
	 */
	private Solver solver;
	
	/**
	 * Initialize a new solver configuration with default parameters.
	 * @param s solver object to be configured
	 */
	SolverConfiguration(Solver s)
	{
		// Only this configuration object holds the solver; every setter and getter below writes or
		// reads its fields directly, so changes take effect on the next solve.
		solver = s;
		
		// Defaults: silent, with no CPU or memory limit (negative means unlimited).
		s.verbosity = 0;
		s.cpuLimit = -1;
		s.memLimit = -1;
		s.scMode = false;

		s.randomVarFreq = 0;
		// Both decay values are below 1.0; with clauseDecay at 0.999, clause activity fades far
		// more slowly than variable activity at 0.95.
		s.varDecay = 0.95;
		s.clauseDecay = 0.999;
		// With Luby restarts on, restartFirst of 100 is the base unit of the restart sequence;
		// restartFactor 2.0 applies only when lubyRestarts is false.
		s.restartFactor = 2.0;
		s.rndInitAct = false;
		s.lubyRestarts = true;
		s.restartFirst = 100;
		s.ccMinMode     = 2;
		s.phaseSaving   = 2;
		
		// A fixed seed, so runs with random choices turned on repeat exactly.
		s.randomSeed.setValue(91648253.0);
	}
	
	/*
	 * setParameter/getParameter
	 */
	
	public void setParameter(IntParameter p, int val)
	{
		// Assigned without range checks, so out-of-range modes such as ccMinMode 3 are stored as
		// given.
		switch (p) {
			case VERBOSITY:        solver.verbosity = val;    break;
			case CPU_LIMIT:        solver.cpuLimit = val;     break;
			case MEM_LIMIT:        solver.memLimit = val;     break;
			case RESTART_FIRST:    solver.restartFirst = val; break;
			case CC_MIN_MODE:      solver.ccMinMode = val;    break;
			case PHASE_SAVING:     solver.phaseSaving = val;  break;
		}
	}
	
	public void setParameter(BoolParameter p, boolean val)
	{
		switch (p) {
			case SC_MODE:          solver.scMode = val;       break;
			case RND_INIT_ACT:     solver.rndInitAct = val;   break;
			case LUBY_RESTARTS:    solver.lubyRestarts = val; break;
		}
	}
	
	public void setParameter(DoubleParameter p, double val)
	{
		switch (p) {
			case RANDOM_VAR_FREQ:  solver.randomVarFreq = val;  break;
			// The seed is kept in a holder object, not a plain field, so it is written through
			// setValue and read back as a double.
			case RANDOM_SEED:      solver.randomSeed.setValue(val);      break;
			case VAR_DECAY:        solver.varDecay = val;       break;
			case CLAUSE_DECAY:     solver.clauseDecay = val;    break;
			case RESTART_FACTOR:   solver.restartFactor = val;  break;
		}
	}
	
	public int getParameter(IntParameter p)
	{
		switch (p) {
			case VERBOSITY:        return solver.verbosity;
			case CPU_LIMIT:        return solver.cpuLimit;
			case MEM_LIMIT:        return solver.memLimit;
			case RESTART_FIRST:    return solver.restartFirst; 
			case CC_MIN_MODE:      return solver.ccMinMode;
			case PHASE_SAVING:     return solver.phaseSaving;
		}
		// Only reached if a constant is added to IntParameter without a case here; with assertions
		// off it returns 0.
		assert(false); // should not get here
		return 0;
	}
	
	public boolean getParameter(BoolParameter p)
	{
		switch (p) {
			case SC_MODE:          return solver.scMode;
			case RND_INIT_ACT:     return solver.rndInitAct;
			case LUBY_RESTARTS:    return solver.lubyRestarts;
		}
		// Only reached for a new BoolParameter constant without a case; with assertions off it
		// returns false.
		assert(false); // should not get here
		return false;
	}
	
	public double getParameter(DoubleParameter p)
	{
		switch (p) {
			case RANDOM_VAR_FREQ:  return solver.randomVarFreq;  
			case RANDOM_SEED:      return solver.randomSeed.doubleValue();     
			case VAR_DECAY:        return solver.varDecay;       
			case CLAUSE_DECAY:     return solver.clauseDecay;   
			case RESTART_FACTOR:   return solver.restartFactor; 
		}
		// A new DoubleParameter constant without a case here silently reads as 0.
		return 0;
	}
	
	/*
	 * Parameter enums
	 */
	
	/**
	 * Integer-valued parameters of the solver.
	 */
	public static enum IntParameter { 
		/**
		 * Verbosity level of the solver (higher=more verbose)
		 */
		VERBOSITY,
		
		/**
		 * CPU limit for the solver (negative numbers mean infinity)
		 */
		CPU_LIMIT,
		
		/**
		 * Memory limit for the solver (negative numbers mean infinity)
		 */
		MEM_LIMIT,
		
		/**
		 * Number of conflicts until the first restart
		 */
		RESTART_FIRST,
		
		/**
		 * Mode for conflict clause minimization (0=none, 1=basic, 2=deep)
		 */
		CC_MIN_MODE,
		
		/**
		 * Phase saving mode (0=none, 1=limited, 2=full)
		 */
		PHASE_SAVING
	}
	
	/**
	 * Boolean-valued parameters of the solver.
	 */
	public static enum BoolParameter {
		/**
		 * Solve sub-problem of a model counting problem
		 */
		SC_MODE,
		
		/**
		 * Randomize initial activity
		 */
		RND_INIT_ACT,
		
		/**
		 * Use Luby type restart sequence (otherwise geometric)
		 */
		LUBY_RESTARTS
	}
	
	/**
	 * Double/floating-point valued parameters of the solver.
	 */
	public static enum DoubleParameter {
		/**
		 * Frequency with which the decision heuristic tries to choose a random variable
		 */
		RANDOM_VAR_FREQ,
		
		/**
		 * Used to get deterministic results
		 */
		RANDOM_SEED,
		
		/**
		 * Inverse of the variable activity decay factor
		 */
		VAR_DECAY,
		
		/**
		 * Inverse of the clause activity decay factor
		 */
		CLAUSE_DECAY,
		
		/**
		 * Restart interval increase factor
		 */
		RESTART_FACTOR
	}
}
