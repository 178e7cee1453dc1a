/*
 * Closes a cursor without failing on null or on a second close.
 */
package app.call.util;

import android.database.Cursor;

public class CursorUtils {

    /**
     * Closes the cursor unless it is null or already closed.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
