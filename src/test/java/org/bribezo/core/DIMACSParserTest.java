/*
 * Tests that the DIMACS reader fills a solver from text: comments, a header that sets the variable
 * count, clauses split over lines, variables created on demand, and a stray character rejected
 * with a message naming it.
 */
package org.bribezo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.bribezo.util.StreamBuffer;
import org.junit.Test;

public class DIMACSParserTest
{
	private static Solver parse(String text)
	{
		Solver s = new Solver();
		DIMACSParser.parseDIMACS(new StreamBuffer(new ByteArrayInputStream(text.getBytes())), s);
		return s;
	}
	
	@Test
	public void readsCommentsHeaderAndClausesOverLines()
	{
		// the header creates 5 variables; -1 -2 spans two lines and stays one binary clause
		Solver s = parse("c a comment 1 0\np cnf 5 2\n-1\n -2 0\n1 0\n");
		assertEquals(5, s.nrVars());
		// Only one clause is expected to be held, because the unit clause 1 is taken as an
		// assignment rather than stored.
		assertEquals(1, s.nrClauses());
		assertEquals(1, s.solve());
		// Model index 1 is variable 2, which must be false because unit 1 together with clause -1
		// -2 forces -2.
		assertEquals(SolverHelper.LBoolFalse, s.getModel().get(1));
		// without a header, variables are created on demand
		assertEquals(7, parse("3 -7 0").nrVars());
	}
	
	@Test
	public void rejectsOtherCharacters()
	{
		Exception e = assertThrows(IllegalArgumentException.class, () -> parse("p cnf 2 1\n1 x 0\n"));
		assertTrue(e.getMessage().contains("'x'"));
	}
}
