package org.bribezo.core;

import org.bribezo.util.ByteVector;

/**
 * The partial assignment of the solver: one logic-boolean value per variable.
 */
public class Assignment
{
	/**
	 * Value of each variable: LBoolFalse, LBoolTrue or LBoolUndef.
	 */
	private ByteVector values;
	
	/**
	 * Initialize an empty assignment.
	 */
	public Assignment()
	{
		values = new ByteVector();
	}
	
	/**
	 * Add a new variable, unassigned.
	 */
	public void pushUnassignedVar()
	{
		// The new variable's index is the previous number of variables, and it starts unassigned.
		values.push(SolverHelper.LBoolUndef);
	}
	
	/**
	 * Remove the last variables.
	 * @param nrToRemove number of variables to remove
	 */
	public void removeVars(int nrToRemove)
	{
		// Only the highest-indexed variables can be removed, and the memory stays reserved for
		// later pushes.
		values.shrink(nrToRemove);
	}
	
	/**
	 * Assign a literal.
	 * @param lit the internal representation of a literal
	 * @param value the value the literal takes
	 */
	public void assignLit(int lit, boolean value)
	{
		// The variable gets the literal's value, flipped for a literal whose sign is set.
		// Assigning such a literal true stores false for its variable.
		values.set(SolverHelper.varOfLit(lit), SolverHelper.toLBool(value != SolverHelper.signOfLit(lit)));
	}
	
	/**
	 * Unassign the variable of a literal.
	 * @param lit the internal representation of a literal
	 */
	public void unassignLit(int lit)
	{
		values.set(SolverHelper.varOfLit(lit), SolverHelper.LBoolUndef);
	}
	
	/**
	 * Returns whether a literal is true.
	 * @param lit the internal representation of a literal
	 * @return <code>true</code> if the literal is true, <code>false</code> otherwise
	 */
	public boolean isLitTrue(int lit)
	{
		return litValue(lit) == SolverHelper.LBoolTrue;
	}
	
	/**
	 * Returns whether a literal is false.
	 * @param lit the internal representation of a literal
	 * @return <code>true</code> if the literal is false, <code>false</code> otherwise
	 */
	public boolean isLitFalse(int lit)
	{
		return litValue(lit) == SolverHelper.LBoolFalse;
	}
	
	/**
	 * Returns whether a literal is unassigned.
	 * @param lit the internal representation of a literal
	 * @return <code>true</code> if the literal is unassigned, <code>false</code> otherwise
	 */
	public boolean isLitUndefined(int lit)
	{
		return litValue(lit) == SolverHelper.LBoolUndef;
	}
	
	/**
	 * Returns whether a variable is unassigned.
	 * @param var zero-indexed variable
	 * @return <code>true</code> if the variable is unassigned, <code>false</code> otherwise
	 */
	public boolean isVarUndefined(int var)
	{
		return values.get(var) == SolverHelper.LBoolUndef;
	}
	
	/**
	 * Get the value of a variable.
	 * @param var zero-indexed variable
	 * @return the LBool value of the variable
	 */
	public byte getVarValue(int var)
	{
		return values.get(var);
	}
	
	private byte litValue(int lit)
	{
		byte v = values.get(SolverHelper.varOfLit(lit));
		// isLitUndefined relies on negation leaving LBoolUndef unchanged.
		return SolverHelper.signOfLit(lit) ? SolverHelper.negateLBool(v) : v;
	}
}
