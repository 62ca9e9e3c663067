/*
 * Adapts an Android SQLiteStatement to SqlStatement. The statement goes to the
 * FrameworkSQLiteProgram base for argument binding and is also kept here to run inserts and update
 * or delete calls directly.
 */
package app.adfree;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

public class SqliteStatementWrapper extends FrameworkSQLiteProgram implements SqlStatement {
    public final SQLiteStatement statement;

    @Override
    public long executeInsert() {
        return this.statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }

    public SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }
}
