package org.bribezo.user;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bribezo.core.DIMACSParser;
import org.bribezo.core.Solver;
import org.bribezo.core.SolverHelper;
import org.bribezo.util.ByteVector;
import org.bribezo.util.IntVector;
import org.bribezo.util.StreamBuffer;
import org.bribezo.util.SystemLib;

/**
 * API for the SAT solver. This is a simple wrapper of the core of the SAT solver
 * that provides most of the basic functionality.
 */
public class SatSolverImpl implements SatSolver {
	/**
	 * Solver object for this instance.
	 */
	private Solver solver;

	/**
	 * Initialize a new satisfiability solver object.
	 */
	public SatSolverImpl() {
		// Each wrapper owns its own core solver, so separate instances share no state.
		solver = new Solver(); 
	}
	
	@Override
	public void readDIMACS(InputStream is) {
		StreamBuffer sb = new StreamBuffer(is);
		// Parses straight into the owned solver, adding to any clauses already present.
		DIMACSParser.parseDIMACS(sb, solver);
	}

	@Override
	public boolean addClause(List<Integer> literals) {
		// convert literals
		IntVector v = new IntVector();
		v.capacity(literals.size());
		for(int i = 0; i < literals.size(); ++i) {			
			int lit = literals.get(i);
			
			// DIMACS variable n maps to internal variable n-1. A literal of 0 gives -1 and creates
			// no variable.
			int var = Math.abs(lit) - 1;
			// Grows the solver so every referenced variable exists before its literal is used.
			while (var >= solver.nrVars())
				solver.newVar();
			
			// Same as mkLit(var, lit < 0): -4 becomes internal 7.
			v.push( (lit > 0 ? SolverHelper.mkLit(var) : 
				                 SolverHelper.complementaryLit(SolverHelper.mkLit(var))));	
		}
		
		return solver.addClause(v);
	}
	
	@Override
	public int nrVars() {
		return solver.nrVars();
	}
		
	@Override
	public boolean unitPropagation() {
		// A formula already contradicted at the top level is a conflict that propagate() no longer
		// finds.
		// A null conflict clause means propagation found no conflict.
		if(solver.stateOk() && solver.propagate() == null) return true;
		else return false;
	}

	@Override
	public void setAssumptions(List<Integer> literals) {
		// convert literals
		IntVector v = new IntVector();
		v.capacity(literals.size());
		for(int i = 0; i < literals.size(); ++i) {
			int lit = literals.get(i);
			
			int var = Math.abs(lit) - 1;
			while (var >= solver.nrVars())
				solver.newVar();
			
			v.push( (lit > 0 ? SolverHelper.mkLit(var) :
						        SolverHelper.complementaryLit(SolverHelper.mkLit(var))));	
		}
		
		// The solver's addAssumptions is called with the new set, and solving later uses it.
		solver.addAssumptions(v);
	}
	
	
	
	@Override
	public Boolean solve() {
		// The start time is taken from CPU time before each solve, for the CPU limit.
		solver.setStartTime(SystemLib.cpuTime());		
		
		byte res = solver.solve();
		
		switch(res) {
			case SolverHelper.LBoolFalse: 
				return Boolean.FALSE;
			case SolverHelper.LBoolTrue:
				return Boolean.TRUE;
			// LBoolUndef, for example when a limit is reached, is reported as null
			// (indeterminate).
			default: 
				return null;
		}
	}
	
	@Override
	public List<Integer> getModel() {
		ByteVector model = solver.getModel();
			
		ArrayList<Integer> res = new ArrayList<Integer>();
		
		// convert result to external format
		for(int i = 0; i < model.size(); ++i) {
			int var = i+1;
			
			// Undefined variables are left out, so the model can be partial, and list position
			// does not equal variable index.
			switch(model.get(i)) {
				case SolverHelper.LBoolFalse: res.add(-var); break;
				case SolverHelper.LBoolTrue: res.add(var); break;
			}					
		}
		
		return res;
	}
	
	public List<Integer> getFailedAssumptions() {
		IntVector conflict = solver.getConflictClause();
		
		ArrayList<Integer> res = new ArrayList<Integer>(conflict.size());
				
		// convert result to external format
		for(int i = 0; i < conflict.size(); ++i) {
			int var = SolverHelper.varOfLit(conflict.get(i)) + 1;
			boolean sign = SolverHelper.signOfLit(conflict.get(i));
			
			// The sign is inverted: a negated literal in the conflict clause is reported as the
			// positive assumption. Internal 7 gives 4.
			res.add(sign ? var : -var);
		}
				
		return res;
	}
	
	@Override
	public List<Integer> getMinimalModel() {
		List<Integer> minimalModelList = new ArrayList<Integer>();
		int n = solver.nrVars();
		
		solver.mark();
		// Each model found has fewer true variables than the one before, until none is left.
		while(Boolean.TRUE.equals(solve())) {
			minimalModelList.clear();
			int nrTrue = 0;
			for(int lit : getModel()) {
				if(Math.abs(lit) > n) continue;
				minimalModelList.add(lit);
				if(lit > 0) nrTrue++;
			}
			if(nrTrue == 0) break;
			addAtMost(n, nrTrue - 1);
		}
		solver.revert();
		
		return minimalModelList;
	}
	
	/**
	 * Add clauses that allow at most k of the variables 1..n to be true (a sequential counter:
	 * new variable count[j] is forced true once more than j of the variables seen are true).
	 * @param n the number of variables constrained
	 * @param k the largest number of them that may be true
	 */
	private void addAtMost(int n, int k) {
		int[] count = new int[0];
		for(int i = 1; i <= n; ++i) {
			if(k == 0) addClause(Arrays.asList(-i));
			else if(i > k) addClause(Arrays.asList(-i, -count[k - 1]));
			
			int[] next = new int[Math.min(i, k)];
			for(int j = 0; j < next.length; ++j) {
				next[j] = solver.newVar() + 1;
				addClause(j == 0 ? Arrays.asList(-i, next[0]) : Arrays.asList(-i, -count[j - 1], next[j]));
				if(j < count.length) addClause(Arrays.asList(-count[j], next[j]));
			}
			count = next;
		}
	}

	@Override
	public int nrClauses() {
		return solver.nrClauses();
	}

	@Override
	public void mark() {
		solver.mark();
	}

	@Override
	public void reset() {
		solver = new Solver();
	}

	@Override
	public void revert() {
		solver.revert();
	}

	@Override
	public void revert(int d) {
		solver.revert(d);
	}	
}
