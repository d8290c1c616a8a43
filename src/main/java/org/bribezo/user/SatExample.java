/*
 * Reads a DIMACS CNF formula from the file named by the first argument, runs unit propagation,
 * then solves once per literal with that single literal as the assumption, positive first, then
 * negative. Literals whose solve returns false are collected as failed; indeterminate results are
 * not counted.
 */
package org.bribezo.user;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SatExample {
	public static void main(String[] args) {
		SatSolver s = new SatSolverImpl();

		if(args.length < 1) {
			System.err.println("Usage: SatExample <cnf-file>");
			System.exit(1);
		}
				
		try(InputStream is = new FileInputStream(args[0])) {
			s.readDIMACS(is);
		} catch(IOException e) {
			System.err.println("Could not read from input file '" + args[0] + "'.");
			System.exit(1);
		}
		
		// Timing starts after parsing, so it covers propagation and the checks only.
		long start = System.currentTimeMillis();
		
		// unit propagation on the loaded formula
		s.unitPropagation();

		// list for failed literals
		List<Integer> failed = new ArrayList<Integer>();
		// list for single-literal assumption sets
		List<Integer> as = new ArrayList<Integer>();
		
		// number of checks performed
		int checks = 0;
		
		// test every literal
		for(int i = 1; i <= s.nrVars(); ++i) {
			// positive assumption
			as.clear();
			as.add(i);
			s.setAssumptions(as);
			
			Boolean b = s.solve();
			if((b != null) && !b) failed.add(i);
			
			// negative assumption
			as.clear();
			as.add(-i);
			s.setAssumptions(as);
			
			b = s.solve();
			if((b != null) && !b) failed.add(-i);
			
			// There are two solves per variable, so a formula with 50 variables reports 100
			// checks.
			checks += 2;
		}

		double runTime = (System.currentTimeMillis() - start) / 1000.0;
		System.out.println("Performed " + checks + " checks in " + 
				           runTime + " seconds.");
		System.out.println(failed.size() + " failed literals found.");
	}
}
