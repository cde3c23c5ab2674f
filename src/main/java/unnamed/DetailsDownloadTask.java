/*
 * Fetches tracker records from the server for the span between the stored "details_last" time and
 * an end time, and writes them into records_table in place of any local copies with the same ids.
 * The constructor decides whether a download is needed and fixes the date range. doInBackground
 * fetches the records and saves them. onResult then unpauses the service, advances "details_last"
 * and notifies the service. While saving, addRecord and flushRecords share whereClause and
 * pendingCount: each downloaded id adds one OR term, and all of them are deleted in one statement
 * before the batched insert runs.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import com.renrivex.antianxiety.api.SymptomSyncService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsDownloadTask extends BackgroundTask<Void, Void, Boolean> {
    final SymptomSyncService service;
    private boolean cancelled;
    private boolean needsDownload = false;
    private SyncNotification loadingIndicator;
    private int pendingCount;
    private Context context;
    private String startDate;
    private String endDate;
    private long startTime;
    private long endTime;
    private StringBuilder whereClause;
    private ApiResult response;
    private SimpleDateFormat dateFormat;
    /**
     * Column order matches the value array built in addRecord position by position, so adding or
     * moving a column means changing both.
     */
    private String[] recordColumns = new String[]{"tr_id", "tr_account_id", "tr_symp_id", "tr_symp_date", "tr_symp_p1", "tr_symp_p2", "tr_symp_p3",
            "tr_symp_p4", "tr_symp_p5", "tr_notes", "tr_modified", "tr_record_uploaded", "tr_record_upload_action", "tr_record_in_process",
            "tr_record_revision"};

    public DetailsDownloadTask(SymptomSyncService service, Context context) {
        // Uses the current time as the end of the window, so the download reaches up to now.
        this(service, context, System.currentTimeMillis());

        // Only this constructor shows a SyncNotification and pauses the service; onResult cancels
        // the notification and unpauses the service even after onStop.
        if (SymptomSyncService.isOnline(service)) {
            loadingIndicator = new SyncNotification(context);
        }
        SymptomSyncService.setPaused(service, true);
    }

    public DetailsDownloadTask(SymptomSyncService service, Context context, long endTime) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.whereClause = new StringBuilder();
        this.needsDownload = false;

        this.service = service;
        this.context = context;

        PreferenceStore ps = new PreferenceStore(context);
        long startTime = ps.getLong("details_last");
        // A download is needed only when the stored time is strictly earlier than endTime; for
        // example 1000 against 5000 gives true, and 5000 against 5000 gives false, which leaves
        // both dates null.
        this.needsDownload = startTime < endTime;
        if (needsDownload) {
            this.endTime = endTime;
            this.startTime = startTime;
            this.endDate = UiHelper.formatDate(this.endTime, "-");
            this.startDate = UiHelper.formatDate(this.startTime, "-");
        }
    }

    /**
     * Setting the flag makes onResult skip the preference update, message 9 and finishTask.
     */
    protected void onStop() {
        this.cancelled = true;
        super.onStop();
    }

    protected void onResult(Boolean result) {
        SymptomSyncService.setPaused(this.service, false);
        if (this.loadingIndicator != null) {
            this.loadingIndicator.cancel();
        }
        if (!this.cancelled) {
            try {
                // The stored value is written only if it is below endTime, so "details_last" never
                // moves backwards even if another task advanced it meanwhile.
                if ((this.needsDownload) && (result != null) && (result.booleanValue())) {

                    PreferenceStore ps = new PreferenceStore(this.context);
                    ps.putBoolean("lastreports", true);
                    long current = ps.getLong("details_last");
                    if (current < this.endTime) {
                        ps.putLong("details_last", this.endTime);
                    }
                }
            } catch (Exception e) {
            }
            // Message code 9 goes to the service's own messenger after every run that was not
            // cancelled, whether or not it succeeded.
            Message msg = Message.obtain(null, 9);
            SymptomSyncService.send(this.service, SymptomSyncService.getMessenger(this.service), msg);
            SymptomSyncService.finishTask(this.service, this);
        }
    }

    /**
     * Builds the delete condition one id at a time; for ids 5 and 8 it yields "tr_id==5 OR
     * tr_id==8". A pendingCount of 0 means no term yet, so no leading OR is written.
     */
    private void appendIdCondition(long id) {
        if (this.pendingCount != 0) {
            this.whereClause.append(" OR ");
        }
        this.whereClause.append("tr_id").append("==" + id);

        this.pendingCount = (this.pendingCount + 1);
    }

    /**
     * All records are parsed and queued before any database write, so a JSONException on any
     * element rethrows before anything is deleted or inserted.
     */
    private void saveRecords(JSONArray result) throws JSONException {
        InsertQueryBuilder builder = new InsertQueryBuilder();
        try {
            for (int i = 0; i < result.length(); i++) {
                addRecord(builder, result.getJSONObject(i));
            }
            Database db = Database.getInstance(this.service.getApplicationContext());
            // The delete must run before the batched insert; in the other order it would remove
            // the rows just inserted, since they share the same tr_id values.
            flushRecords(db);
            builder.executeAndReset(db);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void addRecord(InsertQueryBuilder builder, JSONObject rec)
            throws JSONException {
        // getLong throws if "id" is missing or not numeric, which ends the whole batch.
        long recordId = rec.getLong("id");

        appendIdCondition(recordId);

        // A missing "symp_date" falls back to a default string, and a ParseException leaves the
        // current time as the symptom date.
        Date symptomDate = new Date();
        try {
            symptomDate = this.dateFormat.parse(rec.optString("symp_date", "0000-00-00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long symptomTime = symptomDate.getTime();

        // Rows are stored with account id 0, modified time 0, uploaded flag 1, upload action 0 and
        // in-process 0, so they count as matching the server; revision is 0 when absent.
        builder.appendRow("records_table", new Object[]{
                Long.valueOf(recordId),
                Integer.valueOf(0),
                Long.valueOf(rec.getLong("symp_id")),
                Long.valueOf(symptomTime),
                rec.optString("symp_p1"),
                rec.optString("symp_p2"),
                rec.optString("symp_p3"),
                rec.optString("symp_p4"),
                rec.optString("symp_p5"),
                rec.optString("notes"),
                Integer.valueOf(0),
                Integer.valueOf(1),
                Integer.valueOf(0),
                Integer.valueOf(0), Long.valueOf(rec.optLong("revision"))}, this.recordColumns);
    }

    // Deletes the local copies of all downloaded records before they are re-inserted.
    private void flushRecords(Database db) {
        // Skipped when no ids were collected; afterwards the clause and counter are reset so a
        // later batch starts fresh.
        if (this.pendingCount != 0) {
            db.delete("records_table", this.whereClause.toString());
            this.pendingCount = 0;
            this.whereClause = new StringBuilder();
        }
    }

    protected Boolean doInBackground(Void[] params) {
        Boolean result = null;
        if (this.needsDownload) {
            this.response = ApiClient.getInstance().listRecords(this.context, this.startDate,
                    this.endDate);
            // A request error, an unparseable reply or a record without its ids leaves result
            // null, so onResult keeps "details_last" unchanged and nothing is saved.
            if (this.response.getError() == null) {
                try {
                    saveRecords(new JSONArray(this.response.getValue()));
                    result = true;
                } catch (JSONException e) {
                }
            }
        } else {
            // With nothing to download the result is still true, so onResult goes on to notify and
            // finish, while needsDownload keeps the preference unchanged.
            result = true;
        }
        return result;
    }
}
