package org.bribezo.core;

import org.bribezo.util.IntVector;
import org.bribezo.util.StreamBuffer;

/**
 * Reads formulas in DIMACS CNF format into a solver.
 */
public class DIMACSParser
{
	/**
	 * Parse a DIMACS CNF formula and add its clauses to the solver. Lines starting with
	 * <code>c</code> are comments; the header <code>p cnf &lt;vars&gt; &lt;clauses&gt;</code>
	 * creates that many variables; each clause is a list of non-zero literals ended by 0, and
	 * may span lines. Variables beyond those created are created on demand.
	 * @param in the input to parse
	 * @param s the solver to populate
	 * @throws IllegalArgumentException on a character that does not belong there
	 */
	public static void parseDIMACS(StreamBuffer in, Solver s)
	{
		IntVector lits = new IntVector();
		for (;;)
		{
			skipWhitespace(in);
			int c = in.peek();
			if (c < 0)
				return;
			if (c == 'c')
			{
				// Stops before the newline, which the next skipWhitespace consumes. A comment at
				// the end of input needs no newline.
				while (in.peek() >= 0 && in.peek() != '\n')
					in.next();
			}
			else if (c == 'p')
			{
				in.next();
				skipWhitespace(in);
				for (char x : "cnf".toCharArray())
				{
					// Anything other than "cnf" after "p" is rejected, naming the offending
					// character.
					expect(in, in.peek() == x);
					in.next();
				}
				int nrVars = parseInt(in);
				// The clause count is read only to get past it; clauses are taken as they come.
				parseInt(in);
				// The header only adds variables and never removes any already in the solver.
				while (s.nrVars() < nrVars)
					s.newVar();
			}
			else
			{
				lits.clear();
				// Only a 0 ends a clause, so line breaks inside it do not matter. Input ending
				// before the 0 fails in expect.
				for (int lit = parseInt(in); lit != 0; lit = parseInt(in))
				{
					// Literal -7 with 5 variables creates variables 6 and 7.
					while (Math.abs(lit) > s.nrVars())
						s.newVar();
					lits.push(SolverHelper.litExt2IntRep(lit));
				}
				s.addClause(lits);
			}
		}
	}
	
	private static void skipWhitespace(StreamBuffer in)
	{
		while (in.peek() >= 0 && Character.isWhitespace(in.peek()))
			in.next();
	}
	
	private static int parseInt(StreamBuffer in)
	{
		skipWhitespace(in);
		boolean negative = in.peek() == '-';
		if (negative || in.peek() == '+')
			in.next();
		expect(in, in.peek() >= '0' && in.peek() <= '9');
		int value = 0;
		while (in.peek() >= '0' && in.peek() <= '9')
		{
			value = value * 10 + (in.peek() - '0');
			in.next();
		}
		return negative ? -value : value;
	}
	
	/**
	 * Throws, naming the current character, unless it was found to be the expected one.
	 */
	private static void expect(StreamBuffer in, boolean found)
	{
		if (found)
			return;
		int c = in.peek();
		throw new IllegalArgumentException("PARSE ERROR! Unexpected " +
				(c < 0 ? "end of input" : "char: '" + (char) c + "'"));
	}
}
