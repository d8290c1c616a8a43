package org.bribezo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

/**
 * Helpers for the tests: random formulas in DIMACS literals, a brute-force oracle and the
 * capture of standard output.
 */
public class TestSupport
{
	/**
	 * A random formula over variables 1..nrVars with clauses of three literals.
	 */
	public static int[][] randomFormula(Random r, int nrVars, int nrClauses)
	{
		int[][] f = new int[nrClauses][];
		for (int i = 0; i < nrClauses; i++)
		{
			f[i] = new int[3];
			for (int j = 0; j < f[i].length; j++)
				f[i][j] = (1 + r.nextInt(nrVars)) * (r.nextBoolean() ? 1 : -1);
		}
		return f;
	}
	
	/**
	 * Whether the assignment, given as a bit mask over variables 1..n (bit v-1 set means v
	 * true), satisfies every clause.
	 */
	public static boolean satisfies(int[][] f, long mask)
	{
		for (int[] clause : f)
		{
			boolean sat = false;
			for (int lit : clause)
				sat |= (((mask >> (Math.abs(lit) - 1)) & 1) == 1) == (lit > 0);
			if (!sat)
				return false;
		}
		return true;
	}
	
	/**
	 * The least number of true variables in a model of the formula, or -1 if it has none.
	 */
	public static int minTrue(int[][] f, int nrVars)
	{
		int best = -1;
		// Tries all 2^nrVars assignments, so it suits only small formulas.
		for (long mask = 0; mask < (1L << nrVars); mask++)
			if (satisfies(f, mask) && (best < 0 || Long.bitCount(mask) < best))
				best = Long.bitCount(mask);
		return best;
	}
	
	/**
	 * Runs the code and returns what it printed on standard output.
	 */
	public static String captureOut(Runnable code)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes printed text reach the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try
		{
			code.run();
		}
		finally
		{
			// Restored even when the code throws, such as on a failed assertion.
			System.setOut(old);
		}
		return out.toString();
	}
}
