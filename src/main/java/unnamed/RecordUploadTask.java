/*
 * Stores a new tracker record locally and uploads it only when its symptom already exists on the
 * server. checkUploaded first works out the symptom's upload state and may correct the record's
 * symptom id. saveRecord(-1, ...) then inserts the row under a temporary id with upload action 1.
 * When the symptom is uploaded, the record is sent with record id -1. A valid server id rewrites
 * the row under that id, while a failure only clears its in-process flag. After each local save,
 * progress code 11 is broadcast with the record.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrivex.antianxiety.api.SymptomSyncService;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordUploadTask extends BackgroundTask<Void, Integer, Boolean> {
    final SymptomSyncService service;
    private Context context;
    private ApiResult response;
    private TrackerRecord record;

    public RecordUploadTask(SymptomSyncService service, Context context, TrackerRecord record, int progId) {
        this.service = service;
        this.context = context;
        this.record = record;
    }

    /**
     * A negative uploadedId inserts a new row under a temporary id. A non-negative one updates the
     * row found by the record's current temporary id and then switches the record to the server
     * id.
     */
    private void saveRecord(long uploadedId, boolean wasUploaded) {
        if (this.record != null) {
            ContentValues values = this.record.toContentValues();
            Database db = Database.getInstance(this.service.getApplicationContext());
            if (uploadedId < 0L) {
                this.record.setUploadAction(1);
                this.record.setUploaded(0);
                values.put("tr_record_uploaded", Integer.valueOf(0));
                values.put("tr_record_upload_action", Integer.valueOf(1));

                // Temporary local id placed 1000 above the highest existing id
                long tempId = 1000L;
                // Only the first row of the descending query is read; with a highest tr_id of 42
                // the new id is 1042, and with an empty table it stays 1000.
                Cursor cursor = db.query("records_table", new String[]{"tr_id"}, null, null, null, null,
                        "tr_id DESC");
                if ((cursor != null) && (cursor.moveToFirst())) {
                    tempId += cursor.getLong(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
                values.put("tr_id", Long.valueOf(tempId));
                values.put("tr_modified", Long.valueOf(System.currentTimeMillis()));
                values.put("tr_record_revision", Long.valueOf(this.record.getRevision()));
                // The in-process flag is 1 only when an upload follows; saveRecord with the server
                // id or clearInProcess resets it to 0.
                if (wasUploaded) {
                    values.put("tr_record_in_process", Integer.valueOf(1));
                } else {
                    values.put("tr_record_in_process", Integer.valueOf(0));
                }

                this.record.setRecordId(tempId);

                db.insert("records_table", values);
            } else {
                this.record.setUploadAction(0);
                this.record.setUploaded(1);
                values.put("tr_record_uploaded", Integer.valueOf(1));
                values.put("tr_record_upload_action", Integer.valueOf(0));
                values.put("tr_id", Long.valueOf(uploadedId));
                values.put("tr_modified", Long.valueOf(System.currentTimeMillis()));
                values.put("tr_record_revision", Long.valueOf(this.record.getRevision()));
                values.put("tr_record_in_process", Integer.valueOf(0));
                // The where clause uses the temporary id, so setRecordId must stay after this
                // update.
                db.update("records_table", "tr_id==" + this.record.getRecordId(), values);
                this.record.setRecordId(uploadedId);
            }
            // Progress is always published as 11, not as the progId passed to the constructor.
            publishProgress(new Integer[]{Integer.valueOf(11)});
        }
    }

    private void clearInProcess() {
        if (this.record != null) {
            Database db = Database.getInstance(this.service.getApplicationContext());
            ContentValues val = new ContentValues();
            val.put("tr_record_in_process", Integer.valueOf(0));
            db.update("records_table", "tr_id==" + this.record.getRecordId(), val);
        }
    }

    // Checks whether the record's symptom is already on the server, looking it up by name if its id is unknown.
    private boolean checkUploaded() {
        boolean uploaded = false;
        if (this.record != null) {
            Database db = Database.getInstance(this.service.getApplicationContext());
            Cursor cursor = db.query("symptoms_table", new String[]{"symp_was_uploaded"},
                    "symp_id=" + this.record.getSymptomId(), null, null,
                    null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                // The symptom was found by id, and its upload flag decides the result.
                uploaded = cursor.getInt(0) == 1;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // Falls back to looking up the symptom by the record's text; among equal names the
                // highest symp_id wins and replaces the record's symptom id. If neither lookup
                // finds a row, the result is false.
                cursor = db.query("symptoms_table", new String[]{"symp_id", "symp_was_uploaded"},
                        "symp_name=?", new String[]{String.valueOf(this.record.getText())}, null, null,
                        "symp_id DESC");
                if ((cursor != null) && (cursor.moveToFirst())) {
                    long srvId = cursor.getLong(0);
                    this.record.setSymptomId(srvId);
                    uploaded = cursor.getInt(1) == 1;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return uploaded;
    }

    protected Boolean doInBackground(Void[] params) {
        Boolean result = false;
        boolean wasUploaded = checkUploaded();
        if (!wasUploaded) {
            // The record is kept only locally, with action 1, and the task still reports success.
            saveRecord(-1L, false);
            result = true;
        } else {
            saveRecord(-1L, true);
            this.response = ApiClient.getInstance().saveRecord(this.context,
                    this.record.formatSymptomDate("yyyy-MM-dd"), this.record.getSymptomId(), this.record.getSymptoms(),
                    this.record.getNotes(), -1L);
            if (this.response.getError() == null) {
                try {
                    JSONObject o = new JSONObject(this.response.getValue());
                    if (o.has("id")) {
                        long serverId = o.optLong("id", -1L);
                        if (serverId >= 0L) {
                            saveRecord(serverId, true);
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // On any failure the row keeps upload action 1 under its temporary id, only its
            // in-process flag is cleared, and false is returned.
            clearInProcess();
        }
        return result;
    }

    protected void onResult(Boolean result) {
        SymptomSyncService.finishTask(this.service, this);
    }

    protected void onProgressUpdate(Integer[] values) {
        this.service.broadcast(values[0].intValue(), this.record);
        super.onProgressUpdate(values);
    }
}
