/*
 * Stand-in for the messenger framework's SQLite cursor, over Android's Cursor: step through the
 * rows and read columns by index (from 0).
 */
package org.telegram.SQLite;

import android.database.Cursor;
import android.database.SQLException;

import org.telegram.tgnet.NativeByteBuffer;

public class SQLiteCursor {

    private final Cursor cursor;

    SQLiteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean next() throws SQLiteException {
        try {
            return cursor.moveToNext();
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public int intValue(int column) throws SQLiteException {
        return cursor.getInt(column);
    }

    /** The column's blob in a buffer, or null when it is null. */
    public NativeByteBuffer byteBufferValue(int column) throws SQLiteException {
        byte[] bytes = cursor.isNull(column) ? null : cursor.getBlob(column);
        return bytes != null ? new NativeByteBuffer(bytes) : null;
    }

    public void dispose() {
        cursor.close();
    }
}
