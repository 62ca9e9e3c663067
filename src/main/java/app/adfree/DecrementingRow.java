package app.adfree;

import androidx.constraintlayout.solver.SolverVariable;

/**
 * Solver row that also decrements the counter field j of each variable it handles.
 */
public class DecrementingRow extends androidx.constraintlayout.solver.b {
    // After the base handling, also lowers the variable's counter.
    @Override
    public void a(SolverVariable solverVariable) {
        // Base handling runs first, so the counter is lowered only after it.
        super.a(solverVariable);
        solverVariable.j--;
    }

    /**
     * Passes the cache through to the base row unchanged.
     */
    public DecrementingRow(SolverCache solverCache) {
        super(solverCache);
    }
}
