/*
 * Deletes one tracker record in the background. First the local row is flagged as a pending
 * delete, and a broadcast goes out if any row changed. Then, unless the record's in-memory upload
 * action is 1, the server delete is requested, and the local row is removed once the server
 * answers without error. The result is false only when the server reports an error, and onResult
 * hands the task back to the service whatever the result.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.renrivex.antianxiety.api.SymptomSyncService;

public class RecordDeleteTask extends BackgroundTask<Void, Integer, Boolean> {

  final SymptomSyncService service;
  private Context context;
  private TrackerRecord record;

  public RecordDeleteTask(SymptomSyncService aService, Context context, TrackerRecord record) {
    service = aService;
    this.context = context;
    this.record = record;
  }

  private void markPendingDelete() {
    if (record == null) return;
    String where = "tr_id==" + record.getRecordId();

    ContentValues values = new ContentValues();
    values.put("tr_modified", System.currentTimeMillis());
    values.put("tr_record_revision", record.getRevision());
    // Uploaded 0 with action 3 keeps the row queued as a delete upload if the server call below is
    // skipped or fails.
    values.put("tr_record_uploaded", 0);
    values.put("tr_record_upload_action", 3);

    final int updated = Database.getInstance(service.getApplicationContext()).update("records_table", where, values);

    if (updated > 0) {
      // Progress is published only when at least one row matched the id, so an unknown record
      // triggers no broadcast.
      publishProgress();
    }
  }

  private void deleteLocalRecord() {
    String where = "tr_id==" + record.getRecordId();
    record.setUploadAction(3);
    Database.getInstance(service.getApplicationContext()).delete("records_table", where);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    markPendingDelete();
    boolean success = true;
    if (record.getUploadAction() != 1) {
      ApiResult result = ApiClient.getInstance().deleteRecord(context, record.getRecordId());
      Log.i("TAG", "Delete record: " + record.getRecordId());
      if (result.getError() == null) {
        success = true;
        // The local row is removed only after the server confirms, so a failed request leaves it
        // flagged as a pending delete.
        deleteLocalRecord();
      } else {
        success = false;
      }
    } else {
      // Only the in-memory value is brought in line with the row's action 3; the row itself stays
      // for a later delete upload.
      record.setUploadAction(3);
    }
    return success;
  }

  @Override
  protected void onResult(Boolean result) {
    SymptomSyncService.finishTask(service, this);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // Event 13 carries the record object after its row was marked pending delete.
    service.broadcast(13, record);
  }
}
