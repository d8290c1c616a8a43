/*
 * Exercises the DIMACS-literal solver API: reading and adding clauses, solving under assumptions
 * and reporting the failed ones, marks with revert, reset, minimal models checked against brute
 * force, and a top-level contradiction that stays final.
 */
package org.bribezo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bribezo.TestSupport;
import org.junit.Test;

public class SatSolverImplTest
{
	@Test
	public void solvesThroughTheApi()
	{
		SatSolver s = new SatSolverImpl();
		s.readDIMACS(new ByteArrayInputStream("p cnf 3 2\n1 -2 0\n-1 -2 0\n".getBytes()));
		// Literal 4 lies beyond the three header variables, so adding this clause grows the solver
		// to four variables.
		assertTrue(s.addClause(Arrays.asList(2, 3, 4)));
		assertEquals(4, s.nrVars());
		assertTrue(s.unitPropagation());
		
		assertEquals(Boolean.TRUE, s.solve());
		List<Integer> model = s.getModel();
		assertTrue(model.contains(-2));
		assertTrue(model.contains(3) || model.contains(4));
		
		// Clauses 1 -2 and -1 -2 force -2, so assuming 2 fails, and only 2 is expected in the
		// failed set, not -3.
		s.setAssumptions(Arrays.asList(-3, 2));
		assertEquals(Boolean.FALSE, s.solve());
		assertEquals(Arrays.asList(2), s.getFailedAssumptions());
		// a failed assumption leaves the formula satisfiable
		s.setAssumptions(Arrays.asList(-3));
		assertEquals(Boolean.TRUE, s.solve());
		// With -2 forced and -3 assumed, clause 2 3 4 can only be satisfied by 4.
		assertTrue(s.getModel().containsAll(Arrays.asList(-2, -3, 4)));
	}
	
	private static SatSolver read(String dimacs)
	{
		SatSolver s = new SatSolverImpl();
		s.readDIMACS(new ByteArrayInputStream(dimacs.getBytes()));
		return s;
	}
	
	@Test
	public void nrClausesCountsProblemClauses()
	{
		SatSolver s = read("p cnf 4 3\n-1 -2 0\n1 3 0\n2 4 0\n");
		s.addClause(Arrays.asList(3, 4));
		// a unit clause is an assignment, not a held clause
		s.addClause(Arrays.asList(1));
		// The three header clauses plus 3 4 make four; the unit 1 adds none.
		assertEquals(4, s.nrClauses());
	}
	
	@Test
	public void resetEmptiesTheSolver()
	{
		SatSolver s = read("p cnf 2 2\n1 0\n-1 2 0\n");
		s.setAssumptions(Arrays.asList(-2));
		s.mark();
		s.reset();
		assertEquals(0, s.nrVars());
		assertEquals(0, s.nrClauses());
		assertTrue(s.addClause(Arrays.asList(-1)));
		assertEquals(Boolean.TRUE, s.solve());
		// The model holds only variable 1, so reset dropped the old variables and the assumption
		// -2 along with the mark.
		assertEquals(Arrays.asList(-1), s.getModel());
	}
	
	@Test
	public void revertUndoesWhatCameAfterTheMark()
	{
		SatSolver s = read("p cnf 4 3\n-1 -2 0\n1 3 0\n2 4 0\n");
		s.setAssumptions(Arrays.asList(-1));
		s.mark();
		s.addClause(Arrays.asList(5, 6));
		s.addClause(Arrays.asList(-3));
		s.addClause(Arrays.asList(-4));
		s.setAssumptions(Arrays.asList(6));
		// The units -3 and -4 force 1 and 2 through clauses 1 3 and 2 4, which clash with -1 -2,
		// so this call fails whatever is assumed.
		assertEquals(Boolean.FALSE, s.solve());
		s.revert();
		assertEquals(4, s.nrVars());
		assertEquals(3, s.nrClauses());
		// the assumptions are those of the mark again, not the one on the removed variable 6
		assertEquals(Boolean.TRUE, s.solve());
		assertTrue(s.getModel().contains(-1));
		// the units -3 and -4 are gone with their clauses
		s.setAssumptions(Arrays.asList(3, 4));
		assertEquals(Boolean.TRUE, s.solve());
	}
	
	@Test
	public void revertToDepthRemovesLaterMarks()
	{
		SatSolver s = read("p cnf 2 1\n1 2 0\n");
		s.mark();
		s.addClause(Arrays.asList(-1, 3));
		s.mark();
		s.addClause(Arrays.asList(-2, 4));
		s.mark();
		s.addClause(Arrays.asList(-3));
		// revert(1) is expected to keep one mark and restore the state saved at the second mark,
		// three variables and two clauses; the plain revert after it goes back to the first mark.
		s.revert(1);
		assertEquals(3, s.nrVars());
		assertEquals(2, s.nrClauses());
		s.revert();
		assertEquals(2, s.nrVars());
		assertEquals(1, s.nrClauses());
	}
	
	@Test
	public void minimalModelHasFewestTrueVariables()
	{
		Random r = new Random(3);
		for (int n = 0; n < 40; n++)
		{
			int nrVars = 6 + r.nextInt(5);
			// Formulas have 6 to 10 variables and between 2n and 5n-1 clauses.
			int[][] f = TestSupport.randomFormula(r, nrVars, 2 * nrVars + r.nextInt(3 * nrVars));
			SatSolver s = new SatSolverImpl();
			for (int[] clause : f)
			{
				List<Integer> c = new ArrayList<Integer>();
				for (int lit : clause)
					c.add(lit);
				s.addClause(c);
			}
			int nrClauses = s.nrClauses(), vars = s.nrVars();
			List<Integer> model = s.getMinimalModel();
			// The counts must be unchanged, so getMinimalModel is expected to leave no extra
			// variables or clauses behind.
			assertEquals(vars, s.nrVars());
			assertEquals(nrClauses, s.nrClauses());
			int expected = TestSupport.minTrue(f, vars);
			if (expected < 0)
			{
				// An unsatisfiable formula is expected to give an empty list.
				assertTrue(model.isEmpty());
				continue;
			}
			assertEquals(vars, model.size());
			long mask = 0;
			for (int lit : model)
				if (lit > 0)
					mask |= 1L << (lit - 1);
			assertTrue(TestSupport.satisfies(f, mask));
			// Satisfying f is not enough: the number of true variables must equal the brute-force
			// minimum.
			assertEquals("formula " + n, expected, Long.bitCount(mask));
		}
	}
	
	@Test
	public void contradictionAtTopLevelIsFinal()
	{
		SatSolver s = new SatSolverImpl();
		s.setAssumptions(Arrays.asList(-1));
		// The unit 1 is accepted even though it contradicts the assumption -1; the clash shows up
		// only when solving.
		assertTrue(s.addClause(Arrays.asList(1)));
		assertEquals(Boolean.FALSE, s.solve());
		assertEquals(Arrays.asList(-1), s.getFailedAssumptions());
		// Once -1 meets the unit 1 at the top level, addClause and unitPropagation return false,
		// even for an unrelated clause such as 2 3.
		assertFalse(s.addClause(Arrays.asList(-1)));
		assertFalse(s.unitPropagation());
		assertFalse(s.addClause(Arrays.asList(2, 3)));
		// unsatisfiable without any assumption: the earlier failed set is gone
		assertEquals(Boolean.FALSE, s.solve());
		assertEquals(Arrays.asList(), s.getFailedAssumptions());
	}
}
