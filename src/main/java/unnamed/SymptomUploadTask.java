/*
 * Stores a new custom symptom in symptoms_table under a temporary id and uploads it to the server.
 * doInBackground inserts the row with upload action 1 and the in-process flag set, then sends the
 * symptom. A reply with a non-negative "id" rewrites the row under that id and gives the symptom
 * the new id. Otherwise only the in-process flag is cleared. Each local save publishes progressId,
 * which onProgressUpdate broadcasts with the symptom.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrivex.antianxiety.api.SymptomSyncService;

import org.json.JSONException;
import org.json.JSONObject;

public class SymptomUploadTask extends BackgroundTask<Void, Integer, Boolean> {
    final SymptomSyncService service;
    private Context context;
    private int progressId;
    private Symptom symptom;
    private ApiResult response;

    public SymptomUploadTask(SymptomSyncService service, Context context, Symptom symptom, int progId) {
        this.service = service;
        this.symptom = symptom;
        this.progressId = progId;
        this.context = context;
    }

    /**
     * A negative uploadedId inserts under a temporary id; a non-negative one updates the row still
     * stored under the symptom's current temporary id.
     */
    private void saveSymptom(long uploadedId) {
        if (this.symptom != null) {
            ContentValues values = Symptom.toContentValues(this.symptom);
            Database db = Database.getInstance(this.service.getApplicationContext());
            if (uploadedId < 0L) {
                this.symptom.setUploadAction(1);
                values.put("symp_was_uploaded", Integer.valueOf(0));
                values.put("symp_upload_action", Integer.valueOf(1));
                // Temporary local id placed 1000 above the highest existing id
                long tempId = 1000L;
                // With a highest symp_id of 7 the temporary id becomes 1007; an empty table gives
                // 1000.
                Cursor cursor = db.query("symptoms_table", new String[]{"symp_id"}, null, null, null, null, "symp_id DESC");
                if ((cursor != null) && (cursor.moveToFirst())) {
                    tempId += cursor.getLong(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
                values.put("symp_id", Long.valueOf(tempId));
                values.put("symp_update_time", Long.valueOf(System.currentTimeMillis()));
                values.put("symp_revision", Long.valueOf(this.symptom.getRevision()));
                // The in-process flag is always set on insert here, because an upload always
                // follows.
                values.put("symp_in_process", Integer.valueOf(1));
                this.symptom.setSymptomId(tempId);
                db.insert("symptoms_table", values);
            } else {
                this.symptom.setUploadAction(0);
                values.put("symp_was_uploaded", Integer.valueOf(1));
                values.put("symp_upload_action", Integer.valueOf(0));
                values.put("symp_id", Long.valueOf(uploadedId));
                values.put("symp_update_time", Long.valueOf(System.currentTimeMillis()));
                values.put("symp_in_process", Integer.valueOf(0));
                // Unlike the insert branch, the revision is not rewritten here, and the in-memory
                // id stays temporary until doInBackground sets the server id after this call.
                db.update("symptoms_table", "symp_id==" + this.symptom.getSymptomId(), values);
            }
            publishProgress(new Integer[]{Integer.valueOf(this.progressId)});
        }
    }

    private void clearInProcess() {
        if (this.symptom != null) {
            Database db = Database.getInstance(this.service.getApplicationContext());
            ContentValues val = new ContentValues();
            val.put("symp_in_process", Integer.valueOf(0));
            db.update("symptoms_table", "symp_id==" + this.symptom.getSymptomId(), val);
        }
    }

    protected Boolean doInBackground(Void[] params) {
        saveSymptom(-1L);
        this.response = ApiClient.getInstance().saveCustomSymptom(this.context, this.symptom, true);
        if (this.response.getError() == null) {
            try {
                JSONObject o = new JSONObject(this.response.getValue());
                long serverId;
                if (o.has("id")) {
                    serverId = o.optLong("id", -1L);
                    if (serverId >= 0L) {
                        saveSymptom(serverId);

                        this.symptom.setSymptomId(serverId);
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached on a request error, unparseable reply, or missing or negative id; the row stays
        // pending under its temporary id.
        clearInProcess();
        return false;
    }

    protected void onResult(Boolean result) {
        SymptomSyncService.finishTask(this.service, this);
    }

    protected void onProgressUpdate(Integer[] values) {
        this.service.broadcast(values[0].intValue(), this.symptom);
        super.onProgressUpdate(values);
    }
}
