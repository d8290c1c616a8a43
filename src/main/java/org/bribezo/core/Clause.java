package org.bribezo.core;

/**
 * A clause of the solver: its literals in internal representation, whether it was learned,
 * and its activity. Two clauses are equal only if they are the same object.
 */
public class Clause
{
	/**
	 * The first two literals are the watched ones; a reason clause keeps its implied literal at
	 * index 0.
	 */
	private int[] lits;
	private boolean learned;
	/**
	 * Starts at 0 until setActivity is called.
	 */
	private float activity;
	
	/**
	 * Create a new clause.
	 * @param lits the literals of the clause, used without copying
	 * @param learned <code>true</code> if the clause was learned, <code>false</code> otherwise
	 */
	public Clause(int[] lits, boolean learned)
	{
		// The caller's array becomes the clause's storage, so later writes through set show up in
		// it too.
		this.lits = lits;
		this.learned = learned;
	}
	
	/**
	 * Get the number of literals.
	 * @return the size of the clause
	 */
	public int size()
	{
		return lits.length;
	}
	
	/**
	 * Get the literal at the given index.
	 * @param idx some index smaller than size
	 * @return the literal at that index
	 */
	public int get(int idx)
	{
		return lits[idx];
	}
	
	/**
	 * Set the literal at the given index.
	 * @param idx some index smaller than size
	 * @param lit the new literal
	 */
	public void set(int idx, int lit)
	{
		// Callers that reorder literals must keep the watched literals at indices 0 and 1, and a
		// reason clause's implied literal at 0.
		lits[idx] = lit;
	}
	
	/**
	 * Returns whether the clause was learned.
	 * @return <code>true</code> if learned, <code>false</code> if it is a problem clause
	 */
	public boolean isLearned()
	{
		return learned;
	}
	
	/**
	 * Get the activity of the clause.
	 * @return the activity
	 */
	public float activity()
	{
		return activity;
	}
	
	/**
	 * Set the activity of the clause.
	 * @param activity the new activity
	 */
	public void setActivity(float activity)
	{
		this.activity = activity;
	}
}
