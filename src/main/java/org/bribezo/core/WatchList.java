package org.bribezo.core;

import org.bribezo.util.IntVector;

/**
 * Data container of the solver class to make sure indices stay in synch.
 */
public class WatchList
{
	/**
	 * The two vectors are parallel: entry i of each describes the same watch, so every change must
	 * touch both in the same way.
	 */
	private org.bribezo.util.Vector<Clause> watchedClause;
	private IntVector blocker;
	
	/**
	 * Initialize an empty watch list.
	 */
	public WatchList()
	{
		super();
		watchedClause = new org.bribezo.util.Vector<Clause>();
		blocker = new IntVector();
	}
	
	/**
	 * Get current size of the watch list.
	 * @return current size
	 */
	public int size()
	{
		// Holds only if every change goes through this class.
		assert(watchedClause.size() == blocker.size());
		return blocker.size();
	}
	
	/**
	 * Get the blocker literal at the given index.
	 * @param idx some index smaller then size
	 * @return blocker literal at given index
	 */
	public int getBlockerLiteral(int idx)
	{
		return blocker.get(idx);
	}
	
	/**
	 * Get the watched clause object at the given index.
	 * @param idx some index smaller then size
	 * @return watched clause at given index
	 */
	public Clause getWatchedClause(int idx)
	{
		return watchedClause.get(idx);
	}
	
	/**
	 * Add a new entry to the watch list.
	 * @param c the clause to watch
	 * @param bl the blocker literal for that clause
	 */
	public void push(Clause c, int bl)
	{
		watchedClause.push(c);
		blocker.push(bl);
	}
	
	/**
	 * Set the watch clause and blocker literal at given index.
	 * @param idx some index smaller than size
	 * @param c new clause watch
	 * @param bl new blocker literal
	 */
	public void set(int idx, Clause c, int bl)
	{
		watchedClause.set(idx, c);
		blocker.set(idx, bl);
	}
	
	/**
	 * Remove the first instance of the given clause from the watch list.
	 * @param c the clause to remove from the list
	 */
	public void remove(Clause c)
	{
		// Compares by reference, so only this exact clause object matches. Removing it shifts
		// later entries down in both vectors; if it is absent, nothing changes.
		for (int i = 0; i < watchedClause.size(); ++i) {
			if (watchedClause.get(i) == c) {
				watchedClause.remove(i);
				blocker.remove(i);
				return;
			}
		}
	}

	/**
	 * Copy watch at index <code>from</code> to index <code>to</code>.
	 * @param from some index
	 * @param to some other index
	 */
	public void copyWatch(int from, int to)
	{
		// Skips a copy that would change nothing.
		if(from == to) return;
		
		// Overwrites the entry at to; the old watch there is lost unless it was saved elsewhere.
		watchedClause.set(to, watchedClause.get(from));
		blocker.set(to, blocker.get(from));
	}
	
	/**
	 * Copy a range of watches to a different location.
	 * @param start start of the range (inclusive, zero-indexed)
	 * @param end end of the range (exclusive, zero-indexed)
	 * @param dest destination index for the first element of the range
	 */
	public void copyRange(int start, int end, int dest)
	{
		// Both vectors get the same range copy, so they stay aligned.
		watchedClause.copyRange(start, end, dest);
		blocker.copyRange(start, end, dest);
	}
	
	/**
	 * Removes the last elements in the watch list.
	 * @param nrToRemove number of elements to remove
	 * @param allowRealloc <code>true</code> if memory can be re-allocated, <code>false</code> otherwise
	 */
	public void shrink(int nrToRemove, boolean allowRealloc)
	{
		// Both vectors must lose the same count, or their sizes no longer match.
		watchedClause.shrink(nrToRemove, allowRealloc);
		blocker.shrink(nrToRemove, allowRealloc);
	}
}
