package app.adfree;

/**
 * Statement that inserts or updates/deletes rows.
 */
public interface SqlStatement {
    /**
     * Returns the row id of the inserted row.
     */
    long executeInsert();

    /**
     * Returns the number of rows changed.
     */
    int executeUpdateDelete();
}
