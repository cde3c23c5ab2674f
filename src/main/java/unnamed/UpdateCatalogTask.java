/*
 * Merges a list of LogEntry updates into updates_table and, when an Inventory is given, copies
 * purchase titles and descriptions onto rows whose sku it holds. The result is the sum of rows
 * inserted or changed by both steps. onResult records the check time if checking is enabled,
 * clears the service's checking flag, broadcasts when the sum is positive, and stops the service
 * once it is idle.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrivex.antianxiety.api.UpdaterService;

import java.util.ArrayList;

public class UpdateCatalogTask extends BackgroundTask<Void, Void, Integer> {
    final UpdaterService service;
    private ArrayList updates;
    private Inventory filter;

    public UpdateCatalogTask(UpdaterService service, Context context, Inventory filter, ArrayList updates) {
        this.service = service;
        this.updates = updates;
        this.filter = filter;
    }

    /**
     * Entries with an empty title are skipped. An existing row is changed only when its stored
     * time is older, and then update_loaded is reset to 0. A missing row is inserted and counts as
     * 1. For example, a stored 100 against an entry at 150 updates the row, while an entry at 100
     * changes nothing.
     */
    private int upsertUpdate(Database db, LogEntry entry) {
        int updated = 0;
        if (entry.getTitle().length() != 0) {
            String whereClause = "update_sku==" + DatabaseUtils.sqlEscapeString(entry.getTitle());
            Cursor cursor = db.queryWhere("updates_table", whereClause);
            if ((cursor != null) && (cursor.moveToFirst())) {
                // Column 3 of the matched row is read as the stored timestamp.
                long lastUpdate = cursor.getLong(3);
                if (lastUpdate < entry.getTimestamp()) {
                    ContentValues values = new ContentValues();
                    values.put("update_loaded", Integer.valueOf(0));
                    values.put("update_type", Integer.valueOf(entry.getKind()));
                    values.put("update_timestamp", Long.valueOf(entry.getTimestamp()));
                    updated = db.update("updates_table", whereClause, values);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("update_loaded", Integer.valueOf(0));
                values.put("update_type", Integer.valueOf(entry.getKind()));
                values.put("update_timestamp", Long.valueOf(entry.getTimestamp()));
                values.put("update_sku", entry.getTitle());
                db.insert("updates_table", values);
                updated++;
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return updated;
    }

    protected Integer doInBackground(Void[] params) {
        int updated = 0;
        Database db = Database.getInstance(this.service.getApplicationContext());
        if (this.updates != null) {
            // The unchecked cast means any element that is not a LogEntry throws
            // ClassCastException here.
            for (LogEntry entry : (ArrayList<LogEntry>) this.updates) {
                updated += upsertUpdate(db, entry);
            }
        }

        if (this.filter != null) {
            // A null condition reads every row, and column 2 is taken as the sku.
            Cursor cursor = db.queryWhere("updates_table", null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                ContentValues values = new ContentValues();
                do {
                    values.clear();
                    String sku = cursor.getString(2);

                    if ((sku != null) && (sku.length() != 0) && (this.filter.hasPurchase(sku))) {
                        Purchase purchase = this.filter.getPurchase(sku);
                        values.put("update_title", purchase.getTitle());
                        values.put("update_description", purchase.getDescription());

                        // Adds what db.update returns, so rows with a purchase add to the count on
                        // every run, even when the text is unchanged.
                        updated += db.update("updates_table", "update_sku==" + DatabaseUtils.sqlEscapeString(sku), values);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return updated;
    }

    protected void onResult(Integer result) {
        if (UpdaterService.isCheckEnabled(this.service)) {
            PreferenceStore ps = new PreferenceStore(this.service);
            ps.putLong("last_update_check", System.currentTimeMillis());
        }
        // The checking flag is cleared whatever the count, so a new check can start.
        UpdaterService.getChecking(this.service).set(false);
        if (result.intValue() > 0) {
            Intent intent = new Intent("com.renrivex.antianxiety.new.updates");
            this.service.sendBroadcast(intent);
        }
        if (UpdaterService.isServiceIdle(this.service)) {
            this.service.stopSelf();
        }
    }
}
