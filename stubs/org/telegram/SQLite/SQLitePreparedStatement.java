/*
 * Stand-in for the messenger framework's SQLite prepared statement, over Android's
 * SQLiteStatement: bind values by index (from 1), then step to execute.
 */
package org.telegram.SQLite;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import org.telegram.tgnet.NativeByteBuffer;

public class SQLitePreparedStatement {

    private final SQLiteStatement statement;

    SQLitePreparedStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** Clears the bound values, to run the statement again. */
    public void requery() throws SQLiteException {
        statement.clearBindings();
    }

    public void bindInteger(int index, int value) throws SQLiteException {
        statement.bindLong(index, value);
    }

    /** Binds the bytes written to the buffer as a blob. */
    public void bindByteBuffer(int index, NativeByteBuffer value) throws SQLiteException {
        statement.bindBlob(index, value.toByteArray());
    }

    public SQLitePreparedStatement stepThis() throws SQLiteException {
        try {
            statement.execute();
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
        return this;
    }

    public void dispose() {
        statement.close();
    }
}
