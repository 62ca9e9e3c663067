package app.adfree;

import androidx.constraintlayout.solver.ArrayRow;
import androidx.constraintlayout.solver.Cache;
import androidx.constraintlayout.solver.SolverVariable;

/**
 * Solver row that also decrements the usageInRowCount of each variable it handles.
 */
public class DecrementingRow extends ArrayRow {
    // After the base handling, also lowers the variable's counter.
    @Override
    public void addError(SolverVariable solverVariable) {
        // Base handling runs first, so the counter is lowered only after it.
        super.addError(solverVariable);
        solverVariable.usageInRowCount--;
    }

    /**
     * Passes the cache through to the base row unchanged.
     */
    public DecrementingRow(Cache solverCache) {
        super(solverCache);
    }
}
