/*
 * Checks the core solver on a pigeonhole formula, where conflict and propagation budgets stop the
 * search and verbosity prints statistics, and on random three-literal formulas compared against
 * brute force.
 */
package org.bribezo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.bribezo.TestSupport;
import org.bribezo.util.IntVector;
import org.junit.Test;

public class SolverTest
{
	/**
	 * Variables are created up to the largest absolute DIMACS literal before each literal is
	 * converted, so a clause never names a variable the solver lacks.
	 */
	private static void addClause(Solver s, int... dimacs)
	{
		IntVector v = new IntVector();
		for (int lit : dimacs)
		{
			while (Math.abs(lit) > s.nrVars())
				s.newVar();
			v.push(SolverHelper.litExt2IntRep(lit));
		}
		s.addClause(v);
	}
	
	@Test
	public void budgetStopsSearchAndVerbosityPrintsStatistics()
	{
		// 6 pigeons in 5 holes: variable p*5+h+1 puts pigeon p in hole h.
		Solver s = new Solver();
		s.getConfiguration().setParameter(SolverConfiguration.IntParameter.VERBOSITY, 1);
		for (int p = 0; p < 6; p++)
			addClause(s, p * 5 + 1, p * 5 + 2, p * 5 + 3, p * 5 + 4, p * 5 + 5);
		for (int h = 1; h <= 5; h++)
			for (int p = 0; p < 6; p++)
				for (int q = p + 1; q < 6; q++)
					addClause(s, -(p * 5 + h), -(q * 5 + h));
		
		// Ten conflicts are not enough for this instance, and the test expects 2, the undecided
		// result, rather than 0 or 1.
		s.setConflictBudget(10);
		String out = TestSupport.captureOut(() -> assertEquals(2, s.solve()));
		assertTrue(out.contains("Search Statistics"));
		s.budgetOff();
		// A propagation budget of zero again yields 2; after the next budgetOff the search runs to
		// the end and is expected to report 0, unsatisfiable.
		s.setPropagationBudget(0);
		TestSupport.captureOut(() -> assertEquals(2, s.solve()));
		s.budgetOff();
		out = TestSupport.captureOut(() -> assertEquals(0, s.solve()));
		assertTrue(out.contains("|       "));
		assertTrue(TestSupport.captureOut(s::printStats).contains("conflicts"));
	}
	
	@Test
	public void solveAgreesWithBruteForce()
	{
		Random r = new Random(7);
		for (int n = 0; n < 300; n++)
		{
			// There are 6 to 14 variables and between 3n and 6n-1 clauses, so brute force over
			// every mask stays cheap.
			int nrVars = 6 + r.nextInt(9);
			int[][] f = TestSupport.randomFormula(r, nrVars, 3 * nrVars + r.nextInt(3 * nrVars));
			Solver s = new Solver();
			for (int i = 0; i < nrVars; i++)
				s.newVar();
			for (int[] clause : f)
				addClause(s, clause);
			byte res = s.solve();
			// minTrue returns -1 only when no mask satisfies f, so here it serves as the
			// satisfiability oracle.
			assertEquals("formula " + n, TestSupport.minTrue(f, nrVars) >= 0 ? 1 : 0, res);
			if (res == 1)
			{
				// Model index v holds variable v+1, which matches bit v of the mask used by
				// satisfies.
				long mask = 0;
				for (int v = 0; v < nrVars; v++)
					if (s.getModel().get(v) == SolverHelper.LBoolTrue)
						mask |= 1L << v;
				assertTrue("model of formula " + n, TestSupport.satisfies(f, mask));
			}
		}
	}
}
