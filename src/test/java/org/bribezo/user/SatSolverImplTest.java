package org.bribezo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SatSolverImplTest
{
	@Test
	public void solvesThroughTheApi()
	{
		SatSolver s = new SatSolverImpl();
		s.readDIMACS(new ByteArrayInputStream("p cnf 3 2\n1 -2 0\n-1 -2 0\n".getBytes()));
		assertTrue(s.addClause(Arrays.asList(2, 3, 4)));
		assertEquals(4, s.nrVars());
		assertTrue(s.unitPropagation());
		
		assertEquals(Boolean.TRUE, s.solve());
		List<Integer> model = s.getModel();
		assertTrue(model.contains(-2));
		assertTrue(model.contains(3) || model.contains(4));
		
		s.setAssumptions(Arrays.asList(-3, 2));
		assertEquals(Boolean.FALSE, s.solve());
		assertEquals(Arrays.asList(2), s.getFailedAssumptions());
		// a failed assumption leaves the formula satisfiable
		s.setAssumptions(Arrays.asList(-3));
		assertEquals(Boolean.TRUE, s.solve());
		assertTrue(s.getModel().containsAll(Arrays.asList(-2, -3, 4)));
	}
	
	@Test
	public void contradictionAtTopLevelIsFinal()
	{
		SatSolver s = new SatSolverImpl();
		assertTrue(s.addClause(Arrays.asList(1)));
		assertFalse(s.addClause(Arrays.asList(-1)));
		assertFalse(s.addClause(Arrays.asList(2, 3)));
		assertEquals(Boolean.FALSE, s.solve());
		assertEquals(Arrays.asList(), s.getFailedAssumptions());
	}
}
