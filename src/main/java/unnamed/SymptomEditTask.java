/*
 * doInBackground first writes the symptom's row as pending. It then sends the symptom through
 * ApiClient.saveCustomSymptom and reads an "id" from the JSON reply. A non-negative id makes
 * markUploaded rewrite the row as uploaded under that id, and the in-memory symptom then takes the
 * same id. Both write methods pick the row by the symptom's current id and publish progressId,
 * which onProgressUpdate forwards to the service's broadcast along with the symptom. onResult
 * hands the task back to SymptomSyncService.finishTask whatever the outcome.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.renrivex.antianxiety.api.SymptomSyncService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Re-sends an edited symptom; the row is first marked not uploaded so a failed request leaves it
 * queued, and success marks it uploaded under the server id.
 */
public class SymptomEditTask extends BackgroundTask<Void, Integer, Boolean> {
    final SymptomSyncService service;
    private Context context;
    private int progressId;
    private Symptom symptom;
    private ApiResult response;

    public SymptomEditTask(SymptomSyncService service, Context context, Symptom symptom, int progId) {
        this.service = service;
        this.symptom = symptom;
        this.progressId = progId;
        this.context = context;
    }

    /**
     * Puts the server id into symp_id while the where clause still uses the old local id, so the
     * row is renamed in place. For example, row 12 becomes row 340 when the reply holds id 340.
     * This works only because doInBackground changes the in-memory id after this call.
     */
    private void markUploaded(long uploadedId) {
        ContentValues values = Symptom.toContentValues(this.symptom);
        Database db = Database.getInstance(this.service.getApplicationContext());
        // toContentValues already ran, so the stored column value comes from the explicit put
        // below, not from this setter.
        this.symptom.setUploadAction(0);
        values.put("symp_was_uploaded", Integer.valueOf(1));
        values.put("symp_upload_action", Integer.valueOf(0));
        values.put("symp_id", Long.valueOf(uploadedId));

        db.update("symptoms_table", "symp_id == " + this.symptom.getSymptomId(), values);

        publishProgress(new Integer[]{Integer.valueOf(this.progressId)});
    }

    private void markNotUploaded() {
        ContentValues values = Symptom.toContentValues(this.symptom);
        Database db = Database.getInstance(this.service.getApplicationContext());
        this.symptom.setUploadAction(this.symptom.isUploaded() ? 2 : 1);
        values.put("symp_was_uploaded", Integer.valueOf(0));
        // The action is 2 for a symptom the server already has and 1 for one it never received,
        // in memory as stored.
        if (this.symptom.isUploaded()) {
            values.put("symp_upload_action", Integer.valueOf(2));
        } else {
            values.put("symp_upload_action", Integer.valueOf(1));
        }
        values.put("symp_update_time", Long.valueOf(System.currentTimeMillis()));
        values.put("symp_revision", Long.valueOf(this.symptom.getRevision()));
        db.update("symptoms_table", "symp_id == " + this.symptom.getSymptomId(), values);
        publishProgress(new Integer[]{Integer.valueOf(this.progressId)});
    }

    protected Boolean doInBackground(Void[] params) {
        Boolean result;
        markNotUploaded();
        ApiClient client = ApiClient.getInstance();
        // Passes false for a symptom already uploaded and true for one that never was.
        if (this.symptom.isUploaded()) {
            this.response = client.saveCustomSymptom(this.context, this.symptom, false);
        } else {
            this.response = client.saveCustomSymptom(this.context, this.symptom, true);
        }
        // Any client error returns false without reading the value, and the row stays pending from
        // the earlier write.
        if (this.response.getError() == null) {
            try {
                JSONObject o = new JSONObject(this.response.getValue());
                long serverId;
                if (o.has("id")) {
                    // A non-numeric id falls back to -1. For example, "id":"abc" gives -1 and the
                    // result is false.
                    serverId = o.optLong("id", -1L);
                    if (serverId >= 0L) {
                        markUploaded(serverId);
                        this.symptom.setSymptomId(serverId);
                        return true;
                    }
                }
            } catch (JSONException e) {
            }
            // Malformed JSON or a missing or negative id returns false with the row left queued.
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    protected void onResult(Boolean result) {
        SymptomSyncService.finishTask(this.service, this);
    }

    protected void onProgressUpdate(Integer[] values) {
        this.service.broadcast(values[0].intValue(), this.symptom);
        super.onProgressUpdate(values);
    }
}
