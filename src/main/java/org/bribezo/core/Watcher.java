package org.bribezo.core;

/**
 * A watched clause together with its blocker literal. Two watchers are equal
 * if they refer to the same clause.
 */
public class Watcher
{
	/**
	 * Only the clause takes part in equality and hashing; the blocker is ignored, so watchers with
	 * different blockers on the same clause are equal.
	 */
	Clause clause;
	int    blocker;
	
	public Watcher(Clause c, int blocker)
	{
		super();
		clause = c;
		this.blocker = blocker;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Watcher) {
			Watcher w = (Watcher)o;
			if (clause == w.clause) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals, which compares clauses by reference. A null clause throws here.
		return clause.hashCode();
	}
	
	
}
