/*
 * Stand-in for the messenger framework's SQLite database, over Android's
 * android.database.sqlite.SQLiteDatabase: prepared statements and queries.
 */
package org.telegram.SQLite;

import android.database.SQLException;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public SQLitePreparedStatement executeFast(String sql) throws SQLiteException {
        try {
            return new SQLitePreparedStatement(db.compileStatement(sql));
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /** Runs a query; args bind its ? placeholders in order. */
    public SQLiteCursor queryFinalized(String sql, Object... args) throws SQLiteException {
        // Every argument is bound as text through String.valueOf. The framework binds Integer,
        // Long, Double and String arguments each by its own type.
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        try {
            return new SQLiteCursor(db.rawQuery(sql, values));
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public void close() {
        db.close();
    }
}
