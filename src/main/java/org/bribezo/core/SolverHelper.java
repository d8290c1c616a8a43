package org.bribezo.core;

/**
 * This class provides some helper functions for writing readable code in combination
 * with some of the more esoteric optimization tricks used by the SAT solver.
 */
public final class SolverHelper
{
	/**
	 * Variable with undefined assignment
	 */
	public static final int varUndef = -1;
	
	/**
	 * Literal with undefined assignment
	 */
	public static final int litUndef = -2;
	
	/**
	 * Literal used to signal errors
	 */
	public static final int litError = -1;
	
	/**
	 * Internal logic-boolean type (used for partial assignments)
	 */
	public static final byte LBoolFalse = 0x00;
	/**
	 * Any value other than 0 or 1 counts as undefined, as negateLBool shows.
	 */
	public static final byte LBoolTrue = 0x01;
	public static final byte LBoolUndef = 0x02;
	
	/**
	 * Used to symbolize polarity of a variable in the output
	 */
	public static final byte PolarityPositive = 0x00;
	public static final byte PolarityNegative = 0x01;
	
	/**
	 * Create a literal for a given variable.
	 * @param var zero-indexed variable
	 * @return the internal rep. of the positive literal
	 */
	public static int mkLit(int var)
	{
		// Literal encoding: variable v gives 2v for the positive literal and 2v+1 for the negated
		// one, so the lowest bit is the sign and literals of one variable are adjacent. Example:
		// variable 3 gives 6 and 7.
		return 2*var;
	}
	
	/**
	 * Create a literal for a given variable.
	 * @param var zero-indexed variable
	 * @param sign <code>true</code> if the literal is negated, <code>false</code> otherwise
	 * @return the internal rep. of the literal
	 */
	public static int mkLit(int var, boolean sign)
	{
		return 2*var + (sign ? 1 : 0);
	}
	
	/**
	 * Get the complementary literal of <code>l</code>.
	 * @param l the internal representation of a literal
	 * @return the internal representation of the complementary literal
	 */
	public static int complementaryLit(int l)
	{
		// Flipping the sign bit swaps the two literals of a variable: 6 becomes 7 and 7 becomes 6.
		return l ^ 1;
	}
	
	/**
	 * Conditionally flips the polarity of some literal.
	 * @param l the internal representation of a literal
	 * @param b <code>true</code> if the polarity should be flipped, <code>false</code> otherwise
	 * @return the internal rep. of the flipped literal if b<br>
	 *         the internal rep. of l otherwise
	 */
	public static int conditionallyFlipPolarityOfLit(int l, boolean b)
	{
		// Same as complementaryLit when b is true; with b false it returns l unchanged, so no
		// branch is needed.
		return l ^ (b ? 1 : 0);
	}
	
	/**
	 * Returns whether the literal is negated.
	 * @param l the internal representation of a literal
	 * @return <code>true</code> if negated, <code>false</code> otherwise
	 */
	public static boolean signOfLit(int l)
	{
		if ((l & 1) != 0)
			return true;
		return false;
	}
	
	/**
	 * Returns the variable that <code>l</code> belongs to.
	 * @param l the internal representation of a literal
	 * @return internal representation of <code>l</code>'s variable
	 */
	public static int varOfLit(int l)
	{
		// Arithmetic shift drops the sign bit: 7 gives 3. Negative inputs such as litUndef (-2)
		// give -1, which equals varUndef.
		return (l >> 1);
	}
	
	/**
	 * Convert internal representation of a literal to DIMACS representation.
	 * @param l the internal representation of a literal
	 * @return the DIMACS representation of <code>l</code>
	 */
	public static int litInt2ExtRep(int l)
	{
		// Internal 7 (variable 3, negated) becomes DIMACS -4; internal 6 becomes 4.
		return (signOfLit(l) ? -(varOfLit(l) + 1) : (varOfLit(l) + 1));
	}
	
	/**
	 * Convert DIMACS representation of a literal to internal representation.
	 * @param l the DIMACS representation of a literal
	 * @return the internal representation of <code>l</code>
	 */
	public static int litExt2IntRep(int l)
	{
		// DIMACS 0 marks end of clause and is not a literal; here it would become variable -1.
		return mkLit(Math.abs(l) - 1, l < 0);
	}
	
	/**
	 * Cast a boolean value to a logic-boolean value.
	 * @param b a boolean value
	 * @return the corresponding LBool
	 */
	public static byte toLBool(boolean b)
	{
		return (b ? LBoolTrue : LBoolFalse);
	}
	
	/**
	 * Negate a logic-boolean value. Maps:<br>
	 * LBoolTrue -> LBoolFalse<br>
	 * LBoolFalse -> LBoolTrue<br>
	 * LBoolUndef -> LBoolUndef
	 * @param b a logic-boolean value
	 * @return the negated value
	 */
	public static byte negateLBool(byte b)
	{
		switch (b) {
			case LBoolFalse:
				return LBoolTrue;
			case LBoolTrue:
				return LBoolFalse;
			default:
				return LBoolUndef;
		}
	}
}
