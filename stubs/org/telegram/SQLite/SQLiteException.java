/*
 * Stand-in for the messenger framework's SQLite error: a checked exception wrapping Android's
 * android.database.SQLException.
 */
package org.telegram.SQLite;

public class SQLiteException extends Exception {

    public SQLiteException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
