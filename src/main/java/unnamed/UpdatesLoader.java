/*
 * Reads pending updates from the local database in the background and returns them as a list of
 * LogEntry objects. The list is empty rather than null when nothing is found.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

class UpdatesLoader extends AsyncTaskLoader{


    public UpdatesLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return this.queryUpdates();
    }

    public ArrayList queryUpdates() {
        LogEntry update;
        ArrayList updates = new ArrayList();
        Context context = getContext();
        if (context != null) {
            // Selects only rows whose update_loaded is 0, sorted by update_type; the shared
            // Database instance is obtained with the application context.
            Cursor cursor = Database.getInstance(context.getApplicationContext()).query("updates_table", null, "update_loaded==0", null, null, null, "update_type");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    update = LogEntry.fromCursor(cursor);
                    // Rows that LogEntry.fromCursor cannot turn into an entry are skipped.
                    if (update != null) {
                        updates.add(update);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return updates;
    }

}
