package org.bribezo.user;

import java.io.InputStream;
import java.util.List;

/**
 * Interface for the satisfiability solver. This solver uses the external literal
 * representation of DIMACS format (negative literals are 1-indexed and negated while
 * positive literals are simply 1-indexed). Note that internally, literals are
 * handled in a slightly different way to allow for faster processing.
 */
public interface SatSolver {
	/**
	 * Populate the solver with a formula in extended DIMACS format.
	 * Initializes the variables accordingly.
	 * @param is the input to parse
	 */
	public void readDIMACS(InputStream is);
	
	/**
	 * Add a clause to the solver.
	 * @param literals the ordered set of literals of the clause
	 * @return <code>true</code> if successful, <code>false</code> otherwise (e.g. if
	 * conflict detected)
	 */
	public boolean addClause(List<Integer> literals);
	
	/**
	 * Set the assumptions used by subsequent calls to <code>solve</code>.
	 * @param literals the assumed literals
	 */
	public void setAssumptions(List<Integer> literals);
	
	/**
	 * Solve the instance currently in the solver.
	 * @return <code>true</code> if satisfiable, <code>false</code> if unsat, 
	 * <code>null</code> if indeterminate
	 */
	public Boolean solve();
	
	/**
	 * Get a (possibly partial) model of the formula in the solver, if it is found to
	 * be satisfiable. 
	 * @return the model as a list of literals
	 */
	public List<Integer> getModel();
		
	/**
	 * Get the number of variables in the solver instance.
	 * @return number of variables in the solver instance
	 */
	public int nrVars();
	
	/**
	 * Get the number of clauses in the solver instance.
	 * @return number of clauses in the solver instance
	 */
	public int nrClauses();
	
	/**
	 * Reset the formula.
	 */
	public void reset();
	
	/**
	 * Call to perform unit-propagation on the current formula.
	 * @return <code>true</code> if no conflict was found by unit propagation, 
	 * <code>false</code> otherwise
	 */
	public boolean unitPropagation();
	
	/**
	 * Get a minimal model of the current formula, that is, a satisfying model with a
	 * minimum number of variables being set to true.
	 * @return minimal model or empty list
	 */

	public List<Integer> getMinimalModel();
	
	/**
	 * Call to get a set of assumptions for a previously performed <code>solve</code>
	 * which made the instance unsatisfiable.
	 * @return the corresponding assumption set
	 */
	public List<Integer> getFailedAssumptions();
	
	/**
	 * Mark the current solver state.
	 */
	public void mark();
	
	/**
	 * Revert to the last marked solver state.
	 */
	public void revert();

	/**
	 * Revert to the marked solver state at depth d.
	 * @param d the depth to revert to
	 */
	public void revert(int d);
}
