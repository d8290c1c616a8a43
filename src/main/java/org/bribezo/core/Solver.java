package org.bribezo.core;

import java.util.Comparator;
import java.util.Locale;

import org.bribezo.util.BinaryHeap;
import org.bribezo.util.ByteVector;
import org.bribezo.util.IntVector;
import org.bribezo.util.Mutable;
import org.bribezo.util.SystemLib;
import org.bribezo.util.Vector;

/**
 * This class is a complete core SAT engine. It exposes almost all internals of
 * the solver to the user through the SolverConfiguration class. The class also
 * allows the addition of clauses, and solving of the instance with optional
 * budgets on the solving process.
 *
 */
public class Solver
{
    //Statistics:
    private long solves, restarts, decisions, rndDecisions, propagations,
            conflicts, decVars, clausesLiterals, learntsLiterals, maxLiterals,
            totalLiterals;
    private long threadId;


    // Helper structures:
    private class VarOrder implements Comparator<Integer>
    {
        private Vector<Variable> variables;

        VarOrder(Vector<Variable> vs)
        {
            variables = vs;
        }

        @Override
        public int compare(Integer x, Integer y)
        {
            // Arguments are reversed so that higher activity compares as smaller; removeMin on the
            // heap then yields the most active variable.
            return Double.compare(variables.get(y).activity, variables.get(x).activity);
        }
    }

    private class ClauseOrder implements Comparator<Clause>
    {
        @Override
        public int compare(Clause c, Clause d)
        {
            if (c.equals(d))
                return 0;
            // Binary clauses always sort after longer ones, and among longer ones lower activity
            // comes first. reduceDB relies on this: it deletes from the first half.
            boolean cLTd = (c.size() > 2 && (d.size() == 2 || c.activity() < d.activity()));
            return cLTd ? -1 : 1;
        }
    }

    /**
     * A state saved by {@link Solver#mark()}: the numbers of variables, problem clauses and
     * top-level assignments, whether the formula was still consistent, and the assumptions.
     */
    private static class Mark
    {
        final int nrVars, nrClauses, nrAssigns;
        final boolean ok;
        final IntVector assumptions = new IntVector();

        Mark(int nrVars, int nrClauses, int nrAssigns, boolean ok, IntVector assumptions)
        {
            this.nrVars = nrVars;
            this.nrClauses = nrClauses;
            this.nrAssigns = nrAssigns;
            this.ok = ok;
            this.assumptions.copyFrom(assumptions);
        }
    }

    private BinaryHeap orderHeap;
    private Vector<Variable> vars;
    private Vector<WatchList> watches;
    private Vector<Clause> clauses, learnedClauses;
    private Assignment assignment;

    private IntVector assumptions;
    private IntVector analyzeStack;
    private IntVector analyzeToClear;
    private IntVector heapVars;
    private Vector<Mark> marks;

    private ClauseOrder clauseOrder;
    private boolean ok;
    private int simpDBAssigns; // Number of top-level assignments at last
    // execution of 'simplify()'.
    private boolean removeOrigClauses; // Indicates that satisfied original
    // clauses should be removed in 'simplify()'. (default: true)
    private long simpDBProps; // Remaining number of propagations that must be
    // made before next execution of 'simplify()'.
    private double lSizeAdjustConflict;
    private double maxLearned;
    private int lSizeAdjustCount;
    private float clauseInc;
    private boolean rndPol;
    private ByteVector model;
    private IntVector conflict;
    private long conflictBudget; // -1 means no budget.
    private long propagationBudget; // -1 means no budget.
    private IntVector trail;
    /**
     * Trail index of the next literal to propagate.
     */
    private int qhead;
    /**
     * Trail index where each decision level starts; its size is the decision level.
     */
    private IntVector trailLimit;
    private double varInc;
    private long startTime;

     SolverConfiguration configuration;


     boolean lubyRestarts; // Use luby restart sequence
     int verbosity;
     int phaseSaving; // Controls our use of polarity saving
     double varDecay;
     double clauseDecay;
     double randomVarFreq;
     Mutable.Double randomSeed;

     // A new flag, indicating if values in the 'activity' field's of the 'Var'
     // data structure should be randomly initialized.
     boolean rndInitAct;

     // Conflict clause minimization mode (0 = none, 1 = basic, 2 = deep).
     int ccMinMode;

     /// Define by how much the number of learnt clauses need to increase
      /// every time
     /// (proportionally to the limit on the number of learnt clauses).
     double lSizeFactor;
     /// Define how quickly the interval between adjustments grows.
     double lSizeAdjustFactor;
     /// Define how many conflicts must happen before the limit is first
     /// adjusted.
     int lSizeAdjustStartConflict;
     /// Define the initial size "limit" on the number of learned clauses
     /// (proportional to the size of the current set of clauses).
     double lSizeInit;

     int cpuLimit;
     int memLimit;
     int restartFirst;
    /// How fast the restart limit should grow
    double restartFactor;
    boolean scMode;



    public Solver()
    {
        solves = restarts = decisions = rndDecisions = propagations = conflicts = 0;
        decVars = clausesLiterals = learntsLiterals = 0;
        watches = new Vector<WatchList>();
        clauses = new Vector<Clause>();
        assignment = new Assignment();
        vars = new Vector<Variable>();
        learnedClauses = new Vector<Clause>();
        trail = new IntVector();
        trailLimit = new IntVector();
        model = new ByteVector();
        conflict = new IntVector();
        // The heap reads activities through the shared vars vector; after a change it must be told
        // through decrease.
        orderHeap = new BinaryHeap(new VarOrder(vars));
        assumptions = new IntVector();
        analyzeStack = new IntVector();
        analyzeToClear = new IntVector();
        clauseOrder = new ClauseOrder();
        heapVars = new IntVector();
        marks = new Vector<Mark>();
        threadId = Thread.currentThread().getId();
        randomSeed = new Mutable.Double(0.0);

        configuration = new SolverConfiguration(this);

        ok = true;
        varInc = 1;
        clauseInc = 1;
        lSizeInit = 1.0 / 3;
        lSizeFactor = 1.1;
        lSizeAdjustStartConflict = 100;
        lSizeAdjustFactor = 1.5;
        removeOrigClauses = true;
        // -1 never equals a trail size, so the first simplify always runs.
        simpDBAssigns = -1;
        simpDBProps = 0;
        rndPol = false;
        decVars = 0;
        propagationBudget = -1;
        conflictBudget = -1;

    }

    public boolean stateOk()
    {
        return ok;
    }

    public SolverConfiguration getConfiguration()
    {
        return configuration;
    }

    // Number of variables and clauses
    public int nrVars()
    {
        return vars.size();
    }

    public int nrClauses()
    {
        return clauses.size();
    }

    public int nrLearnedClauses()
    {
        return learnedClauses.size();
    }

    /**
     * Creates a new decision variable. It will initially have a negative
     * polarity: the first decision on it sets it false
     *
     * @return the index of the new variable
     */
    public int newVar()
    {
        return newVar(true, true);
    }

    /**
     * Creates a new variable with the given polarity. The lowest index will be
     * the first variable added, and the last index will be the variable added
     * before the highest index
     *
     * @param sign true if the polarity should be negative (decided false first)
     * @return the index of the new variable
     */
    public int newVar(boolean sign)
    {
        return newVar(sign, true);
    }

    /**
     * Creates a new variable with the given polarity. The lowest index will be
     * the first variable added, and the last index will be the variable added
     * before the highest index.
     *
     * @param sign true if the polarity should be negative (decided false first)
     * @param dvar if the variable is free to choose in the course of the search
     * @return the variable index
     */
    public int newVar(boolean sign, boolean dvar)
    {
        int n = nrVars();
        Variable var = new Variable();
        var.reason = null;
        var.level = 0;
        // A tiny random activity breaks ties without outweighing a single bump.
        var.activity = rndInitAct ? drand(randomSeed) * 0.00001d : 0;
        var.seen = false;
        var.polarity = (sign ? SolverHelper.PolarityNegative : SolverHelper.PolarityPositive);
        // Starts opposite to dvar so that setDecisionVar sees a change and updates decVars.
        var.decision = !dvar;
        vars.push(var);
        // One watch list per literal of the variable, since watches is indexed by literal.
        assignment.pushUnassignedVar();
        watches.push(new WatchList());
        watches.push(new WatchList());
        trail.capacity(n + 1);
        setDecisionVar(n, dvar);
        return n;
    }



    public boolean addClause(IntVector ps)
    {
        // Units are enqueued as permanent facts at the current level, so clauses may only be added
        // at level 0.
        assert decisionLevel() == 0;
        if (!ok)
            return false;

        // Check if clause is satisfied and remove false/duplicate literals:
        ps.sort();
        int j = 0, i;
        int p = SolverHelper.litUndef;
        for (i = 0; i < ps.size(); i++)
            if (assignment.isLitTrue(ps.get(i)) || ps.get(i) == SolverHelper.complementaryLit(p))
                return true;
            else if (!assignment.isLitFalse(ps.get(i)) && ps.get(i) != p)
                ps.set(j++, p = ps.get(i));
        ps.shrink(i - j);

        // All literals are false at the top level. ok latches false and later calls return false.
        if (ps.size() == 0)
            return ok = false;
        else if (ps.size() == 1)
        {
            uncheckedEnqueue(ps.get(0));
            // A unit is propagated at once; a conflict makes the whole clause set unsatisfiable.
            return ok = (propagate() == null);
        }
        else
        {
            int[] lits = ps.toArray();
            Clause c = new Clause(lits, false);
            clauses.push(c);
            attachClause(c);
        }
        return true;
    }

    public void addAssumptions(IntVector as)
    {
        assumptions.copyFrom(as);
    }

    /**
     * Returns the conflicting clause, or null once every trail literal has been processed. Watch
     * list p holds clauses that watch the negation of p, so each entry now has a false watch.
     */
    public Clause propagate()
    {
        Clause confl = null;
        int numProps = 0;
        while (qhead < trail.size())
        {
            int p = trail.get(qhead++); // 'p' is enqued fact to propagate
            WatchList ws = watches.get(p);
            numProps++;
            int i, j, end;

            for (j = 0, i = 0, end = ws.size(); i != end;)
            {
                // Try to avoid inspecting the clause:
                int blocker = ws.getBlockerLiteral(i);

                // A true blocker means the clause is satisfied. The watch is kept without touching
                // the clause.
                if (assignment.isLitTrue(blocker))
                {
                    ws.copyWatch(i++, j++);
                    continue;
                }

                // Make sure the false literal is data[1]:
                Clause c = ws.getWatchedClause(i);
                int falseLit = SolverHelper.complementaryLit(p);
                // Keeps the false watch at index 1 and the other watch at index 0, as the later
                // steps expect.
                if (c.get(0) == falseLit)
                {
                    c.set(0, c.get(1));
                    c.set(1, falseLit);
                }
                assert c.get(1) == falseLit;
                i++;

                // If '0' is true, then clause is already satisfied
                // p is false because it is what we are iterating, 0 is the
                // other watched literal, if it is true, we do not need to do
                // any other work
                int first = c.get(0);
                // When index 0 differs from the blocker and is true, the watch is kept with that
                // literal as the new blocker.
                if (first != blocker && assignment.isLitTrue(first))
                {
                    ws.set(j++, c, first);
                    continue;
                }

                // Look for new watch:
                boolean newWatchFound = false;
                for (int k = 2; k < c.size(); k++)
                {
                    if (!assignment.isLitFalse(c.get(k)))
                    {
                        // The new watch goes into slot 1 and the clause moves to the complement's
                        // list. It is not copied to j, so it leaves this list.
                        c.set(1, c.get(k));
                        c.set(k, falseLit);
                        watches.get(SolverHelper.complementaryLit(c.get(1))).push(c, first);
                        newWatchFound = true;
                        break;
                    }
                }
                if (newWatchFound)
                    continue;

                // Did not find watch -- clause is unit under assignment:
                ws.set(j++, c, first);
                // All literals beyond the two watches are false. A false index 0 is a conflict;
                // otherwise index 0 is implied with c as its reason.
                if (assignment.isLitFalse(first))
                {
                    confl = c;
                    // Ends the outer loop. The unvisited watches are compacted down so that none
                    // are lost.
                    qhead = trail.size();
                    // Copy the remaining watches:
                    ws.copyRange(i, end, j);
                    break;
                }
                else
                    uncheckedEnqueue(first, c);
            }
            // Removes the gap left by watches that moved to other lists.
            ws.shrink(i - j, true);
        }
        propagations += numProps;
        // Counts down the propagations that must pass before simplify does any work again.
        simpDBProps -= numProps;
        return confl;
    }

    /**
     * NOTE: assumptions passed in member-variable 'assumptions'.
     *
     */
    public byte search(int maxNrConflicts)
    {
        assert ok;
        Mutable.Integer backtrackLevel = new Mutable.Integer(0); // store the level where we have to backtrack
        int conflictCount = 0;
        IntVector learnedClause = new IntVector();
        restarts++;

        for (;;)
        {
            Clause conflictClause = propagate();
            if (conflictClause != null)
            {
                conflicts++;
                conflictCount++;
                // A conflict at level 0 does not depend on any decision or assumption, so the
                // instance is unsatisfiable.
                if (decisionLevel() == 0)
                    return SolverHelper.LBoolFalse;
                learnedClause.clear();
                analyze(conflictClause, learnedClause, backtrackLevel);
                cancelUntil(backtrackLevel.intValue());
                // After the backjump the asserting literal is unassigned and all other learned
                // literals are false, so it can be enqueued at once.
                if (learnedClause.size() == 1)
                    uncheckedEnqueue(learnedClause.get(0));
                else
                {
                    int[] lits = learnedClause.toArray();
                    Clause c = new Clause(lits, true);
                    learnedClauses.push(c);
                    attachClause(c);
                    clauseBumpActivity(c);
                    uncheckedEnqueue(learnedClause.get(0), c);
                }

                varDecayActivity();
                clauseDecayActivity();

                /// Whenever "lSizeAdjustCount" reaches zero, the adjustment
                /// interval "lSizeAdjustConflict" and the limit on learned
                /// clauses are both increased.
                if (--lSizeAdjustCount == 0)
                {
                    // With the defaults the limit first grows after 100 conflicts, then after 150,
                    // then 225, and maxLearned rises by 1.1 each time.
                    lSizeAdjustConflict *= lSizeAdjustFactor;
                    lSizeAdjustCount = (int) (lSizeAdjustConflict);
                    maxLearned *= lSizeFactor;
                    if (verbosity >= 1)
                        System.out.printf(Locale.US,
                                "| %9d | %7d %8d %8d | %8d %8d %6.0f | %6.3f %% |\n",
                                conflicts, (decVars - (trailLimit.size() == 0 ? trail.size() : trailLimit.get(0))), nrClauses(),
                                clausesLiterals, (int) maxLearned, nrLearnedClauses(),
                                (double) learntsLiterals / nrLearnedClauses(), progressEstimate() * 100);
                }

            }
            else
            {
                // NO CONFLICT
                if ((maxNrConflicts >= 0 && conflictCount >= maxNrConflicts) || !withinBudget())
                {
                    // Reached bound on number of conflicts:
                    cancelUntil(0);
                    return SolverHelper.LBoolUndef;
                }

                // Simplify the set of problem clauses:
                if (decisionLevel() == 0 && !simplify())
                    return SolverHelper.LBoolFalse;

                // The number of assignments is subtracted, which allows for locked learned
                // clauses.
                if ((learnedClauses.size() - nrAssignedVariables()) >= maxLearned)
                    reduceDB();

                // litUndef means no literal is chosen. pickBranchLit uses the same value to report
                // that no unassigned decision variable is left.
                int next = SolverHelper.litUndef;
                // Assumption i is made at decision level i+1, so decisionLevel() indexes
                // assumptions. An assumption already true gets an empty level to keep that
                // correspondence.
                while (decisionLevel() < assumptions.size())
                {
                    // Perform user provided assumption:
                    int p = assumptions.get(decisionLevel());
                    if (assignment.isLitTrue(p))
                        newDecisionLevel();// Dummy decision level
                    else if (assignment.isLitFalse(p))
                    {
                        // A false assumption stops the search with conflict holding the
                        // responsible assumptions. Because conflict is not empty, solve leaves ok
                        // true.
                        analyzeFinal(SolverHelper.complementaryLit(p), conflict);
                        return SolverHelper.LBoolFalse;
                    }
                    else
                    {
                        next = p;
                        break;
                    }
                }
                if (next == SolverHelper.litUndef)
                {
                    // NEW VARIABLE DECISION:
                    decisions++;
                    next = pickBranchLit();
                    // Every decision variable is assigned without conflict, so the current
                    // assignment is a model.
                    if (next == SolverHelper.litUndef)
                        return SolverHelper.LBoolTrue;
                }

                // Increase decisionleverl and enqueue next lit
                newDecisionLevel();
                uncheckedEnqueue(next);
            }
        }
    }

    public void reduceDB()
    {
        // Second-half clauses with activity below clauseInc divided by the number of learned
        // clauses are also deleted.
        double extraLimit = clauseInc / learnedClauses.size();
        learnedClauses.sort(clauseOrder);

        int i, j;
        for (i = j = 0; i < learnedClauses.size(); i++)
        {
            Clause c = learnedClauses.get(i);
            // Binary clauses, and locked clauses that are the reason for a current assignment, are
            // always kept.
            if (c.size() > 2 && !locked(c)
                    && (i < learnedClauses.size() / 2 || c.activity() < extraLimit))
                removeClause(c);
            else
                learnedClauses.set(j++, c);
        }
        if (verbosity >= 2)
            System.out.printf(Locale.US,
                    "|  Reduce clause DB:    %9d => %9d learned clauses                |\n",
                    learnedClauses.size(), i - j);

        learnedClauses.shrink(i - j, true);
    }

    /**
     * Removes clauses that are satisfied at the top level and rebuilds the
     * order heap.
     *
     * @return false if the clause set was found to be unsatisfiable
     */
    public boolean simplify()
    {
        assert decisionLevel() == 0;

        if (!ok || propagate() != null)
            return ok = false;
        // Nothing is done if no top-level assignment was added since the last run or the
        // propagation countdown is still positive.
        if (nrAssignedVariables() == simpDBAssigns || (simpDBProps > 0))
            return true;

        // Remove satisfied clauses:
        removeSatisfied(learnedClauses);
        if (removeOrigClauses)
            removeSatisfied(clauses);
        rebuildOrderHeap();

        simpDBAssigns = nrAssignedVariables();
        // The next clean-up waits for about as many propagations as there are literals in all
        // clauses.
        simpDBProps = clausesLiterals + learntsLiterals;
        return true;
    }

    /**
     * Solves the current set of clauses provided by
     * {@link #addClause(org.bribezo.util.IntVector) }, and the assumptions added
     * by {@link #addAssumptions(org.bribezo.util.IntVector) }. Minisat function
     * 'Solve()'.
     *
     * @return 0 if unsatisfiable, 1 if satisfiable, 2 if the budget ran out
     */
    public byte solve()
    {
        model.clear();
        conflict.clear();
        if (!ok)
            return SolverHelper.LBoolFalse;

        solves++;

        // For example, 3000 clauses with lSizeInit 1/3 give an initial limit of 1000 learned
        // clauses.
        maxLearned = nrClauses() * lSizeInit;
        lSizeAdjustConflict = lSizeAdjustStartConflict;
        lSizeAdjustCount = (int) lSizeAdjustConflict;

        byte status = SolverHelper.LBoolUndef;
        if (verbosity >= 1)
        {
            System.out
                    .println("============================[ Search Statistics ]==============================");
            System.out
                    .println("| Conflicts |          ORIGINAL         |          LEARNT          | Progress |");
            System.out
                    .println("|           |    Vars  Clauses Literals |    Limit  Clauses Lit/Cl |          |");
            System.out
                    .println("===============================================================================");
        }

        int currRestarts = 0;
        while (status == SolverHelper.LBoolUndef)
        {
            // Minisat's unlabeled nof_conflicts argument is found in member
            // variable "restartFirst".
            double restartBase = lubyRestarts ? luby(restartFactor, currRestarts) : Math.pow(restartFactor, currRestarts);
            status = search((int) (restartBase * restartFirst));

            if (!withinBudget())
                break;
            currRestarts++;
        }

        if (verbosity >= 1)
            System.out
                    .println("===============================================================================");

        if (status == SolverHelper.LBoolTrue)
        {
            // The model must be read before cancelUntil(0) unassigns everything.
            while(model.size() != nrVars())
                model.push(SolverHelper.LBoolUndef);
            for(int i = 0; i < nrVars(); i++)
                model.set(i, assignment.getVarValue(i));
        }
        else if (status == SolverHelper.LBoolFalse && conflict.size() == 0)
            ok = false;


        cancelUntil(0);
        return status;
    }

    /**
     * Estimates the percentage of the total search space that has been
     * traversed
     *
     * @return an estimated progress
     */
    public double progressEstimate()
    {
        double progress = 0;
        double F = 1.0 / nrVars();
        for (int i = 0; i <= decisionLevel(); i++)
        {
            int beg = i == 0 ? 0 : trailLimit.get(i - 1);
            int end = i == decisionLevel() ? trail.size() : trailLimit.get(i);
            // Level i counts F^i per assignment. For example, with 10 variables, 2 at level 0 and
            // 3 at level 1: (2 + 3 × 0.1) / 10 = 0.23.
            progress += Math.pow(F, i) * (end - beg);
        }
        return progress / nrVars();
    }

    /**
     * Returns the model associated with the last solve. Values are indexed by
     * the variable, and the array will have a size equal to the number of
     * variables.
     *
     * @return the model associated with the last solve, the model array should
     * be read only, and is only valid as long as no variables are added
     */
    public ByteVector getModel()
    {
        return model;
    }

    /**
     * Returns the conflict clause associated with the last solve which found
     * the instance unsatisfiable.
     *
     * @return the conflict clause
     */
    public IntVector getConflictClause()
    {
        return conflict;
    }

    /**
     * Set the value of the time in ns used as the anchor for time measurment.
     * Usually this will be set to the time the solver started running in order
     * to report the cputime at each print statement
     *
     * @param time the value in ns to anchor the time measurment
     */
    public void setStartTime(long time)
    {
        startTime = time;
    }

    /**
     * Prints all of the statics about the SAT solver that are stored to the
     * standard output.
     */
    public void printStats()
    {
        // Cpu time in seconds, mem in megabytes
        double cpuTime = (SystemLib.cpuTime(threadId) - startTime) / 1e9;
        double memUsed = SystemLib.memUsed() / (1024 * 1024.0);
        System.out.printf(Locale.US, "restarts              : %d\n", restarts);
        System.out.printf(Locale.US, "conflicts             : %-12d   (%.0f /sec)\n", conflicts,
                conflicts / cpuTime);
        System.out.printf(Locale.US, "decisions:            : %-12d   (%4.2f %% random) (%.0f /sec)\n",
                decisions, rndDecisions * 100.0 / decisions, decisions / cpuTime);
        System.out.printf(Locale.US, "propagations:         : %-12d   (%.0f /sec)\n", propagations,
                propagations / cpuTime);
        System.out.printf(Locale.US, "conflict literals:    : %-12d   (%4.2f %% deleted)\n", totalLiterals,
                (maxLiterals - totalLiterals) * 100.0 / maxLiterals);
        if (memUsed != 0)
            System.out.printf(Locale.US, "Memory used           : %.2f MB\n", memUsed);
        System.out.printf(Locale.US, "CPU time              : %.3f s\n", cpuTime);
    }

    /**
     * Limits the number of further conflicts the solver is allowed
     *
     * @param n the number of allowed conflicts
     */
    public void setConflictBudget(long n)
    {
        // The budget is absolute. With 500 conflicts so far, n = 1000 stops the search once
        // conflicts reach 1500.
        conflictBudget = conflicts + n;
    }

    /**
     * Limits the number of further propagations the solver is allowed
     *
     * @param n the number of allowed propagations
     */
    public void setPropagationBudget(long n)
    {
        propagationBudget = propagations + n;
    }

    /**
     * Unlimits the number of conflicts or propegations allowed
     */
    public void budgetOff()
    {
        propagationBudget = -1;
        conflictBudget = -1;
    }

    /**
     * Saves the current state (variables, problem clauses, top-level assignments, consistency
     * and assumptions) on the stack of marks. While a mark is set, simplify() keeps the problem
     * clauses.
     */
    public void mark()
    {
        assert decisionLevel() == 0;
        marks.push(new Mark(nrVars(), nrClauses(), trail.size(), ok, assumptions));
        removeOrigClauses = false;
    }

    /**
     * Returns to the state saved by the last mark and removes that mark.
     */
    public void revert()
    {
        revert(marks.size() - 1);
    }

    /**
     * Returns to the state saved by the mark at depth d (0 is the first mark still set), and
     * removes it and every later mark. The variables and clauses added since are gone, and so
     * are all learned clauses; the assumptions are those set when the mark was taken.
     *
     * @param d the depth of the mark
     */
    public void revert(int d)
    {
        assert decisionLevel() == 0;
        Mark m = marks.get(d);
        marks.shrink(marks.size() - d, true);
        removeOrigClauses = marks.isEmpty();

        for (int i = 0; i < learnedClauses.size(); i++)
            removeClause(learnedClauses.get(i));
        learnedClauses.clear();
        for (int i = m.nrClauses; i < nrClauses(); i++)
            removeClause(clauses.get(i));
        clauses.shrink(nrClauses() - m.nrClauses, true);

        // Undoing the newest top-level assignments is a backjump within level 0.
        for (int i = m.nrAssigns; i < trail.size(); i++)
        {
            assignment.unassignLit(trail.get(i));
            vars.get(SolverHelper.varOfLit(trail.get(i))).reason = null;
        }
        trail.shrink(trail.size() - m.nrAssigns);
        qhead = trail.size();
        ok = m.ok;
        assumptions.copyFrom(m.assumptions);

        int nrToRemove = nrVars() - m.nrVars;
        for (int v = m.nrVars; v < nrVars(); v++)
            setDecisionVar(v, false);
        vars.shrink(nrToRemove, true);
        watches.shrink(2 * nrToRemove, true);
        assignment.removeVars(nrToRemove);
        rebuildOrderHeap();
    }

    /**
     * Generated a conflict clause from the given conflict clause, and
     * establishes the decisionlevel for the new decision variable.
     *
     * @param confl at what the propagation failed
     * @param outLearned the learned clause
     * @param outBackTrackLevel Stores output back track level
     */
    void analyze(Clause confl, IntVector outLearned, Mutable.Integer outBackTrackLevel)
    {
        int pathCount = 0;
        int p = SolverHelper.litUndef;

        // Generate conflictclause:
        outLearned.push(0); // leave room for the asserting lit, to be set when left the loop
        int index = trail.size() - 1;
        do
        {
            assert (confl != null); // Should not happen: propagate() should have catched it
            if (confl.isLearned())
                clauseBumpActivity(confl);

            // Reason clauses keep the implied literal at index 0, which is p itself and already
            // resolved, so it is skipped. The first pass, with p still litUndef, reads the whole
            // conflict clause.
            for (int j = (p == SolverHelper.litUndef ? 0 : 1); j < confl.size(); j++) // iterate over all the literals of the clause, skipping the first literal when repeated
            {
                int q = confl.get(j);
                int v = SolverHelper.varOfLit(q);
                Variable varq = vars.get(v);
                if (!varq.seen && varq.level > 0) // don't do literals at level 0, they are implied
                {
                    varBumpActivity(v);
                    varq.seen = true;
                    // Literals from the conflict level are counted, not kept: pathCount is how
                    // many remain to be resolved. Literals from lower levels are false in the
                    // learned clause.
                    if (varq.level >= decisionLevel())
                        pathCount++;
                    else
                        outLearned.push(q);
                }
            }

            // select next clause to look at
            while (!vars.get(SolverHelper.varOfLit(trail.get(index--))).seen); // collect next variable
            p = trail.get(index + 1);
            confl = vars.get(SolverHelper.varOfLit(p)).reason;
            // The resolved literal is unmarked here because it never enters the learned clause.
            // Lower-level marks are cleared through analyzeToClear.
            vars.get(SolverHelper.varOfLit(p)).seen = false;
        }
        while (--pathCount > 0);
        // After the loop p is the first unique implication point: the last literal of the conflict
        // level still on a path to the conflict. Its negation goes into the reserved index 0, so
        // after backjumping that literal is the one the clause asserts.
        outLearned.set(0, SolverHelper.complementaryLit(p));

        // optimization and simplification
        analyzeToClear.copyFrom(outLearned); // remember the literals whose 'seen' flag must be cleared
        int i, j;
        // Simplify conflict clause
        if (ccMinMode == 2)
        {
            // Bit mask of the learned literals' levels, taken mod 32. For example, levels 3 and 35
            // both set bit 3. litRedundant uses it only as a quick filter: a level outside the
            // mask cannot be removed.
            int abstractLevels = 0;
            // Get the abstract lavel for all of the lits in the clause
            for (i = 1; i < outLearned.size(); i++)
                abstractLevels |= abstractLevel(vars.get(SolverHelper.varOfLit(outLearned.get(i))));

            // Index 0 is never tested. A literal with no reason is a decision or assumption and is
            // always kept.
            for (i = j = 1; i < outLearned.size(); i++)
                if (vars.get(SolverHelper.varOfLit(outLearned.get(i))).reason == null
                        || !litRedundant(outLearned.get(i), abstractLevels))
                    outLearned.set(j++, outLearned.get(i)); // keep the literal if it has no reason or is not redundant
        }
        else if (ccMinMode == 1)
        {
            // Basic mode drops a literal only when every other literal of its reason is already in
            // the clause or fixed at level 0.
            for (i = j = 1; i < outLearned.size(); i++)
            {
                int x = SolverHelper.varOfLit(outLearned.get(i));
                if (vars.get(x).reason != null)
                {
                    Clause c = vars.get(x).reason;
                    for (int k = 1; k < c.size(); k++)
                        if (!vars.get(SolverHelper.varOfLit(c.get(k))).seen && vars.get(SolverHelper.varOfLit(c.get(k))).level > 0)
                        {
                            outLearned.set(j++, outLearned.get(i));
                            break;
                        }
                }
                else
                    outLearned.set(j++, outLearned.get(i));
            }
        }
        else
            i = j = outLearned.size();

        maxLiterals += outLearned.size();
        outLearned.shrink(i - j);
        totalLiterals += outLearned.size();

        // Find correct backtrack level:
        if (outLearned.size() != 1)
        {
            // find the second highest level
            int max_i = 1;
            for (int i1 = 2; i1 < outLearned.size(); i1++)
                if (vars.get(SolverHelper.varOfLit(outLearned.get(i1))).level > vars.get(SolverHelper.varOfLit(outLearned.get(max_i))).level)
                    max_i = i1;

            int q = outLearned.get(max_i);
            outLearned.set(max_i, outLearned.get(1));
            outLearned.set(1, q);
            outBackTrackLevel.setValue(vars.get(SolverHelper.varOfLit(q)).level);
        }
        else
            outBackTrackLevel.setValue(0);

        // Since the analize has marked these, un-mark them now that we are
        // done.
        for (int k = 0; k < analyzeToClear.size(); k++)
            vars.get(SolverHelper.varOfLit(analyzeToClear.get(k))).seen = false;
    }


    /**
     * Specialized analysis procedure to express the final conflict in terms of
     * assumptions. Calculates and extracts the final 'conflict' set of
     * assumptions that produced a conflict with the problem clauses, when the
     * added assumption 'p' is made.
     *
     * Called when a conflict is found during assumption propagation.
     *
     *
     * @param p literal that cannot be assumed
     * @param outConflict stores the conflict set of literals
     */
    void analyzeFinal(int p, IntVector outConflict)
    {
        outConflict.clear();
        outConflict.push(p);
        // At level 0 only p is reported.
        if (decisionLevel() == 0)
            return;
        vars.get(SolverHelper.varOfLit(p)).seen = true;
        // Starting at the back of the trail, move to start at the assumption
        // that was produced by the one that caused the conflict.
        for (int i = trail.size() - 1; i >= trailLimit.get(0); i--)
        {
            Variable x = vars.get(SolverHelper.varOfLit(trail.get(i)));
            if (x.seen)
            {
                if (x.reason != null) // a propagation
                {
                    Clause c = x.reason;
                    for (int j = 1; j < c.size(); j++) // go though and note
                                                       // why the propagation
                                                       // failed
                    {
                        Variable var = vars.get(SolverHelper.varOfLit(c.get(j)));
                        if (var.level > 0)
                            var.seen = true;
                    }
                }
                else
                {
                    assert x.level > 0;
                    // A marked literal with no reason is an assumption; its negation is added.
                    outConflict.push(SolverHelper.complementaryLit(trail.get(i)));
                }
            }

            x.seen = false;
        }
        vars.get(SolverHelper.varOfLit(p)).seen = false;
    }

    int pickBranchLit()
    {
        int next = SolverHelper.varUndef;

        // Random decision:
        if (drand(randomSeed) < randomVarFreq && !orderHeap.isEmpty())
        {
            // The random pick stays in the heap and may be assigned or not a decision variable;
            // the loop below then replaces it.
            next = orderHeap.get(irand(randomSeed, orderHeap.size()));
            if (assignment.isVarUndefined(next) && vars.get(next).decision)
                rndDecisions++;
        }

        // Activity based decision:
        while (next == SolverHelper.varUndef || !assignment.isVarUndefined(next) || !vars.get(next).decision)
            if (orderHeap.isEmpty())
            {
                next = SolverHelper.varUndef;
                break;
            }
            else
                next = orderHeap.removeMin();

        return next == SolverHelper.varUndef ? SolverHelper.litUndef : SolverHelper.mkLit(next,
                rndPol ? drand(randomSeed) < 0.5 : vars.get(next).polarity == SolverHelper.PolarityNegative);
    }

    /**
     * The finite subsequences of the Luby-sequence are 1, 1, 2, 1, 1, 2, 4, 1,
     * 1, 2, 1, 1, 2, 4, 8, . . .
     *
     * @param y base
     * @param x position for the superscript
     * @return y raised to the Luby-sequence exponent at position x
     */
    private static double luby(double y, int x)
    {
        // A series of (exhaustive, mutually exclusive) finite geometric series
        // is generated by given a value of k compute the sequence of 2^k
        // options, where the next 'size' value is double the current, plus one
        // Find the smallest finite geometric sequence that contains index 'x'
        int size = 1;
        int seq = 0;
        for (; size < x + 1; size = 2 * size + 1, seq++)
        {
        }
        // NOW, decrease. The above loop should have terminated upon increasing
        // the size larger then the requested 'x'

        while (size - 1 != x)
        {
            // Moves to the half-size subsequence that holds x. For example, x = 3 gives size 7,
            // then 3 and 1, so the result is y^0. x = 6 stops at size 7, giving y^2.
            size = (size - 1) >> 1;
            seq--;
            x = x % size;
        }

        return Math.pow(y, seq);
    }

    /**
     * Uses the Multiplicative recurrence
     *
     * seed[n + 1] = seed[n] * m % q with m = 1389796 and q = 2147483647
     *
     * @param seed a seed that is randomly updated
     * @return a random number in [0, 1)
     */
    private static final double drand(Mutable.Double seed)
    {
        double s = seed.doubleValue();
        assert s != 0;
        s *= 1389796;
        // Takes s mod 2147483647 in double arithmetic. s stays below 2^31 and the multiplier below
        // 2^21, so the product is exact below 2^53.
        int q = (int) (s / 2147483647);
        s -= q * 2147483647.0;
        seed.setValue(s);
        return s / 2147483647;
    }

    /**
     * Creates a random integer value in [0, size)
     *
     * @param seed a seed that is randomly updated
     * @param size the exclusive upper bound
     * @return a random integer in [0, size)
     */
    private static final int irand(Mutable.Double seed, int size)
    {
        return (int) (drand(seed) * size);
    }

    /**
     * Declare which vars are decision vars, and insert the variable into the
     * order heap if it is a decision var.
     *
     * @param v the variable index which is being changed
     * @param dvar wether or not the variable is a decision var
     */
    private void setDecisionVar(int v, boolean dvar)
    {
        Variable var = vars.get(v);
        if (dvar && !var.decision)
            decVars++;
        else if (!dvar && var.decision)
            decVars--;

        var.decision = dvar;
        insertVarOrder(v);
    }

    /**
     * Add the variable to the orderHeap if it is a decision var and is not in
     * the heap already.
     *
     * @param x variable index
     */
    private void insertVarOrder(int x)
    {
        if (!orderHeap.inHeap(x) && vars.get(x).decision)
            orderHeap.insert(x);
    }

    /**
     * Puts all unassigned decision variables into the order heap
     */
    private void rebuildOrderHeap()
    {
        heapVars.clear(true);
        for (int v = 0; v < nrVars(); ++v)
        {
            Variable var = vars.get(v);
            if (var.decision && assignment.isLitUndefined(SolverHelper.mkLit(v)))
                heapVars.push(v);
        }
        orderHeap.build(heapVars);
    }

    private void attachClause(Clause c)
    {
        assert c.size() > 1;
        // Each clause is watched on its first two literals, stored under their complements so the
        // clause is visited when a watch becomes false. The other watch serves as the blocker.
        watches.get(SolverHelper.complementaryLit(c.get(0))).push(c, c.get(1));
        watches.get(SolverHelper.complementaryLit(c.get(1))).push(c, c.get(0));
        if (c.isLearned())
            learntsLiterals += c.size();
        else
            clausesLiterals += c.size();
    }

    private void uncheckedEnqueue(int unit)
    {
        uncheckedEnqueue(unit, null);
    }

    /**
     * enqueue the given literal, but make it an asserted variable at the given
     * level.
     *
     * @param unit the literal to enforce
     * @param enforcingClause the clause that enforced the "unit" being true (if
     * it comes from a unit propagation)
     */
    private void uncheckedEnqueue(int unit, Clause enforcingClause)
    {
        // The literal must be unassigned. A null reason marks a decision, an assumption or a
        // top-level unit.
        assert assignment.isLitUndefined(unit);
        assignment.assignLit(unit, true);
        Variable var = vars.get(SolverHelper.varOfLit(unit));
        var.reason = enforcingClause;
        var.level = decisionLevel();
        trail.push(unit);
    }

    private int decisionLevel()
    {
        return trailLimit.size();
    }

    private void newDecisionLevel()
    {
        trailLimit.push(trail.size());
    }

    private int nrAssignedVariables()
    {
        return trail.size();
    }

    /**
     * Undo all assignments above decision level l
     *
     * @param l the decision level to jump to
     */
    private void cancelUntil(int l)
    {
        if (decisionLevel() > l)
        {
            // trailLimit.get(l) is where level l+1 starts, so only assignments above level l are
            // undone.
            for (int c = trail.size() - 1; c >= trailLimit.get(l); c--)
            {
                int p = trail.get(c);
                int x = SolverHelper.varOfLit(p);
                Variable v = vars.get(x);
                assignment.unassignLit(p);
                // phaseSaving above 1 saves every undone polarity. At 1 only the deepest level's
                // implied literals are saved, not its decision literal.
                if (phaseSaving > 1 || (phaseSaving == 1 && c > trailLimit.get(trailLimit.size() - 1)))
                    v.polarity = SolverHelper.signOfLit(trail.get(c)) ? SolverHelper.PolarityNegative : SolverHelper.PolarityPositive;
                // Undone variables go back into the heap, so it again covers every unassigned
                // decision variable.
                insertVarOrder(x);
            }
            qhead = trailLimit.get(l);
            trail.shrink(trail.size() - trailLimit.get(l), true);
            trailLimit.shrink(trailLimit.size() - l);
        }
    }

    /**
     * Check if 'p' can be removed. 'abstractLevels' is used to abort early if
     * the algorithm is visiting literals at levels that cannot be removed
     * later.
     *
     * @param p the literal index
     * @param abstractLevels used to abort early
     * @return true if the literal is redundant
     */
    private boolean litRedundant(int p, int abstractLevels)
    {
        analyzeStack.clear();
        analyzeStack.push(p);
        // Entries pushed past top belong to this call alone, so a failure can undo exactly them.
        int top = analyzeToClear.size();
        while (analyzeStack.size() > 0)
        {
            Variable var = vars.get(SolverHelper.varOfLit(analyzeStack.get(analyzeStack.size() - 1)));
            assert (var.reason != null);
            Clause c = var.reason;
            analyzeStack.remove(analyzeStack.size() - 1);
            for (int i = 1; i < c.size(); i++)
            {
                int q = c.get(i);
                Variable varq = vars.get(SolverHelper.varOfLit(q));
                if (!varq.seen && varq.level > 0)
                {
                    // A decision, or a level outside the clause's abstract set, makes p
                    // non-redundant. Marks made by this call are rolled back. On success they stay
                    // set and cache those literals as redundant for later checks.
                    if (varq.reason == null || (abstractLevel(varq) & abstractLevels) == 0)
                    {
                        for (int j = top; j < analyzeToClear.size(); j++) // clean up
                            vars.get(SolverHelper.varOfLit(analyzeToClear.get(j))).seen = false;
                        analyzeToClear.shrink(analyzeToClear.size() - top);
                        return false;
                    }
                    else
                    {
                        varq.seen = true;
                        analyzeStack.push(q);
                        analyzeToClear.push(q);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Remove satisfied entries. Iterates over the given vector of clauses, and
     * removes all of the ones that are satisfied
     *
     * @param cs the vector of clauses to purge
     */
    private void removeSatisfied(Vector<Clause> cs)
    {
        int i, j;
        for (i = j = 0; i < cs.size(); i++)
            if (satisfied(cs.get(i)))
                removeClause(cs.get(i));
            else
                cs.set(j++, cs.get(i));
        cs.shrink(i - j, true);
    }

    private boolean satisfied(Clause c)
    {
        for (int i = 0; i < c.size(); i++)
            if (assignment.isLitTrue(c.get(i)))
                return true;
        return false;
    }

    private void removeClause(Clause c)
    {
        detachClause(c);
        // A locked clause's variable keeps no reason pointing to the detached clause.
        if (locked(c))
            vars.get(SolverHelper.varOfLit(c.get(0))).reason = null;
    }

    /**
     *
     * @param c the clause to locate
     * @return {@code true} if the clause is the reason the first watched
     * literal was enforced, {@code false} otherwise.
     */
    private boolean locked(Clause c)
    {
        Clause r = vars.get(SolverHelper.varOfLit(c.get(0))).reason;
        return (assignment.isLitTrue(c.get(0)) && r != null && r == c);
    }

    private void detachClause(Clause c)
    {
        assert c.size() > 1;
        // Must run while indexes 0 and 1 are still the watched literals.
        watches.get(SolverHelper.complementaryLit(c.get(0))).remove(c);
        watches.get(SolverHelper.complementaryLit(c.get(1))).remove(c);
        if (c.isLearned())
            learntsLiterals -= c.size();
        else
            clausesLiterals -= c.size();
    }

    /**
     * Decay all variables with the specified factor. Implemented by increasing
     * the 'bump' value instead.
     *
     */
    private void varDecayActivity()
    {
        // Growing the increment stands in for decaying every activity. For example, varDecay 0.95
        // raises varInc by about 5.3% per conflict.
        varInc *= (1 / varDecay);
    }

    private void varBumpActivity(int v)
    {
        varBumpActivity(v, varInc);
    }

    private void varBumpActivity(int v, double inc)
    {
        Variable var = vars.get(v);
        // Scaling all activities and varInc by the same factor keeps their order and keeps the
        // doubles in range.
        if ((var.activity += inc) > 1e100)
        {// Rescale:
            for (int i = 0; i < nrVars(); i++)
                vars.get(i).activity *= 1e-100;
            varInc *= 1e-100;
        }

        // Update order_heap with respect to new activity:
        if (orderHeap.inHeap(v))
            orderHeap.decrease(v);
    }

    private void clauseDecayActivity()
    {
        clauseInc *= (1 / clauseDecay);
    }

    private void clauseBumpActivity(Clause c)
    {
        c.setActivity(c.activity() + clauseInc);
        if (c.activity() > 1e20)
        {// Rescale:
            for (int i = 0; i < learnedClauses.size(); i++)
            {
                Clause d = learnedClauses.get(i);
                d.setActivity(d.activity() * 1e-20f);
            }
            // clauseInc is a float, so rescaling keeps it well within float range.
            clauseInc *= 1e-20;
        }
    }

    /**
     * Used to represent an abstract set of decision levels
     *
     * @param x a variable
     * @return a generated bit mask to identify the decision level of the
     * variable
     */
    private int abstractLevel(Variable x)
    {
        // For example, level 37 maps to bit 5.
        return 1 << (x.level & 31);
    }

    /**
     * If {@link #cpuLimit} or {@link #memLimit} is specified, then they are
     * checked for here - and it is determined if a new SAT call is allowed to
     * proceed.
     *
     * @return true if execution is allowed to proceed, false if an interupt
     * should occur
     */
    private boolean withinBudget()
    {
        boolean withinCounterBudgets = (conflictBudget < 0 || conflicts < conflictBudget)
                && (propagationBudget < 0 || propagations < propagationBudget);
        // A negative limit disables the check. cpuLimit is in seconds and memLimit in units of
        // 10^6 bytes.
        boolean withinTimeAndMemLimits =
                (cpuLimit < 0 || SystemLib.cpuTime(threadId) - startTime < cpuLimit * 1e9)
                && (memLimit < 0 || SystemLib.memUsed() < memLimit * 1e6);

        if (withinCounterBudgets && withinTimeAndMemLimits)
            return true;

        return false;
    }
}
