/*
 * Runs the incremental example program and checks its printed lines in order, covering models, a
 * failed assumption set and a minimal model.
 */
package org.bribezo.user;

import static org.junit.Assert.assertEquals;

import org.bribezo.TestSupport;
import org.junit.Test;

public class SatExample2Test
{
	@Test
	public void solvesIncrementallyUnderAssumptions()
	{
		String[] lines = TestSupport.captureOut(() -> SatExample2.main(new String[0])).split("\n");
		// The progress message and the result share one line.
		assertEquals("running solver... (7 vars, 8 clauses)SAT", lines[0]);
		assertEquals("model: [1, -2, 3, -4, 5, -6, -7]", lines[1]);
		assertEquals("UNSAT", lines[2]);
		assertEquals("failed assumption set: [-5, 1]", lines[3]);
		assertEquals("SAT", lines[4]);
		assertEquals("model: [1, -2, 3, -4, 5, -6, -7]", lines[5]);
		assertEquals("min. model: [-1, -2, 3, -4, 5, -6, -7]", lines[6]);
	}
}
