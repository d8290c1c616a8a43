package org.bribezo.core;

/**
 * Variable used by the SAT solver.
 */
public class Variable
{
	/**
	 * Per-variable search state, read and written directly by the solver package.
	 */
	double activity;
	Clause reason;
	int level;
	byte polarity;
	boolean decision;
	boolean seen;

	Variable() {}
}
