/*
 * Sends an edited tracker record to the server and keeps its row in records_table in step with the
 * outcome. doInBackground first flags the row as pending upload, then calls saveRecord with the
 * record's current id. A reply with a non-negative "id" makes the row uploaded and moves it to
 * that id. Each local write publishes progressId, which onProgressUpdate broadcasts with the
 * record, and onResult finishes the task with the service.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.renrivex.antianxiety.api.SymptomSyncService;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordUpdateTask extends BackgroundTask<Void, Integer, Boolean> {
    final SymptomSyncService service;
    private Context context;
    private ApiResult response;
    private TrackerRecord record;
    private int progressId;

    public RecordUpdateTask(SymptomSyncService service, Context context, TrackerRecord record, int progId) {
        this.service = service;
        this.record = record;
        this.progressId = progId;
        this.context = context;
    }

    /**
     * The ContentValues are taken from the record first, so the three puts below override its
     * upload flags and id.
     */
    private void markRecordUploaded(long uploadedId) {
        ContentValues values = this.record.toContentValues();
        Database db = Database.getInstance(this.service.getApplicationContext());
        this.record.setUploadAction(0);
        values.put("tr_record_uploaded", Integer.valueOf(1));
        values.put("tr_record_upload_action", Integer.valueOf(0));
        values.put("tr_id", Long.valueOf(uploadedId));
        // Matches the current record id; the record takes the server id only after this update.
        db.update("records_table", "tr_id==" + this.record.getRecordId(), values);
        this.record.setRecordId(uploadedId);
        publishProgress(new Integer[]{Integer.valueOf(this.progressId)});
    }

    private void markRecordNotUploaded() {
        ContentValues values = this.record.toContentValues();
        Database db = Database.getInstance(this.service.getApplicationContext());
        // The in-memory uploaded flag is left as it is, so a repeated attempt still picks the same
        // action.
        this.record.setUploadAction(this.record.getUploaded() == 1 ? 2 : 1);
        values.put("tr_record_uploaded", Integer.valueOf(0));
        // Action 2 for a record uploaded before, 1 for one never uploaded, in memory as stored.
        if (this.record.getUploaded() == 1) {
            values.put("tr_record_upload_action", Integer.valueOf(2));
        } else {
            values.put("tr_record_upload_action", Integer.valueOf(1));
        }
        // The modified time is set to now and the revision is written again, so the row shows the
        // local edit even if the request fails.
        values.put("tr_modified", Long.valueOf(System.currentTimeMillis()));
        values.put("tr_record_revision", Long.valueOf(record.getRevision()));
        db.update("records_table", "tr_id==" + this.record.getRecordId(), values);
        publishProgress(new Integer[]{Integer.valueOf(this.progressId)});
    }

    protected Boolean doInBackground(Void[] params) {
        Boolean result;
        // Flagging before the request means a failed or interrupted request leaves the row marked
        // as pending upload.
        markRecordNotUploaded();
        this.response = ApiClient.getInstance().saveRecord(this.context,
                this.record.formatSymptomDate("yyyy-MM-dd"),
                this.record.getSymptomId(), this.record.getSymptoms(), this.record.getNotes(),
                this.record.getRecordId());
        if (this.response.getError() == null) {
            try {
                JSONObject o = new JSONObject(this.response.getValue());
                if (o.has("id")) {
                    // A non-numeric or negative "id" becomes -1 and falls through to false, so the
                    // row stays pending.
                    long serverId = o.optLong("id", -1L);
                    if (serverId >= 0L) {
                        markRecordUploaded(serverId);
                        return true;
                    }
                }
            } catch (JSONException e) {
            }
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    protected void onResult(Boolean result) {
        SymptomSyncService.finishTask(this.service, this);
    }

    /**
     * Only the first value is broadcast, together with the record in its current state.
     */
    protected void onProgressUpdate(Integer[] values) {
        this.service.broadcast(values[0].intValue(), this.record);
        super.onProgressUpdate(values);
    }
}
