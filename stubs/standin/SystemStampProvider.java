// Stand-in for the system stamp database of the phone (another app's provider); not the real one.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * "content://SystemStampDbProvider/systemstamp": keeps the stamp records written to it and answers
 * queries by event id ("eventid=?").
 */
public class SystemStampProvider extends ContentProvider {
    public static final String AUTHORITY = "SystemStampDbProvider";
    private static final String[] COLUMNS = {"timestamp", "dayno", "otaversion", "hour", "eventid", "logmap"};

    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        String eventId = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
        for (ContentValues row : rows) {
            if (eventId == null || eventId.equals(row.getAsString("eventid"))) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
