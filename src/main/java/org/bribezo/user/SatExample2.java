package org.bribezo.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This example demonstrates how to add clauses/literals and how to set assumption
 * sets to incrementally solve formulas.
 */
public class SatExample2 {
	public static void main(String[] args) {
		// DIMACS-style literals: the sign is the polarity and the absolute value is the 1-based
		// variable. Seven variables in total.
		Integer[][] clauseSet = {{1, 2, 3}, {1, -2, 3}, {-1, 3}, {5, -4}, {-3, 5},
				                 {5, 6}, {5, 7}, {-6, -7}};

		// creating solver object
		SatSolver s = new SatSolverImpl();
		
		// creating and adding the clauses to the solver
		for(int i = 0; i < clauseSet.length; ++i) {			
			// Variables are created on demand from the largest index in each clause.
			List<Integer> clause = Arrays.asList(clauseSet[i]);					
			s.addClause(clause);
		}

		// first input problem with assumptions
		ArrayList<Integer> as = new ArrayList<Integer>();
		as.add( 1); as.add(-2); as.add(3);
		s.setAssumptions(as);
		
		System.out.printf(Locale.US, "running solver... (%d vars, %d clauses)",
				          s.nrVars(), s.nrClauses());	
		
		Boolean res = s.solve();
		
		if(res != null) {
			System.out.println((res ? "SAT" : "UNSAT"));
			// res is non-null here, so equals(false) is the UNSAT case; failed assumptions only
			// make sense after UNSAT.
			if(res.equals(false)) {
				System.out.println("failed assumption set: " + s.getFailedAssumptions());
			} else {
				System.out.println("model: " + s.getModel());
			}
		} else {
			System.out.println("INDETERMINATE");
		}

		// second input problem with assumptions
		as.add(-5);
		s.setAssumptions(as);
		
		Boolean res2 = s.solve();
		
		if(res2 != null) {
			System.out.println((res2 ? "SAT" : "UNSAT"));
			if(res2.equals(false)) {
				System.out.println("failed assumption set: " + s.getFailedAssumptions());
			} else {
				System.out.println("model: " + s.getModel());
			}
		} else {
			System.out.println("INDETERMINATE");
		}		

		// third and final input problem without assumption
		as.clear();
		s.setAssumptions(as);
		
		Boolean res3 = s.solve();
		
		if(res3 != null) {
			System.out.println((res3 ? "SAT" : "UNSAT"));
			if(res3.equals(false)) {
				System.out.println("failed assumption set: " + s.getFailedAssumptions());
			} else {
				System.out.println("model: " + s.getModel());
				System.out.println("min. model: " + s.getMinimalModel());
			}
		} else {
			System.out.println("INDETERMINATE");
		}
	}
}
