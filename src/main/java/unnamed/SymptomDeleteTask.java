/*
 * Deletes one custom symptom in the same way as a tracker record. The row in symptoms_table is
 * marked as an unsent delete, and a broadcast follows if the row changed. The server delete is
 * then sent unless the symptom's upload action is 1, and the local row is removed once the server
 * returns no error. A server error returns false, while the action-1 path returns true. onResult
 * hands the task back to the service whatever the result.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.renrivex.antianxiety.api.SymptomSyncService;

public class SymptomDeleteTask extends BackgroundTask<Void, Integer, Boolean> {

  final SymptomSyncService service;
  private Context context;
  private Symptom symptom;

  public SymptomDeleteTask(SymptomSyncService aService, Context context, Symptom symptom) {
    service = aService;
    this.context = context;
    this.symptom = symptom;
  }

  private void markPendingDelete() {
    if (symptom == null) return;
    String where = "symp_id == " + symptom.getSymptomId();

    ContentValues values = new ContentValues();
    values.put("symp_update_time", System.currentTimeMillis());
    values.put("symp_revision", symptom.getRevision());
    values.put("symp_was_uploaded", 0);
    // Action 3 matches the value that both later branches set in memory, so the row and the object
    // agree on a pending delete.
    values.put("symp_upload_action", 3);
    final int updated = Database.getInstance(service.getApplicationContext()).update("symptoms_table", where, values);
    if (updated > 0) {
      publishProgress();
    }
  }

  private void deleteLocalSymptom() {
    String where = "symp_id == " + symptom.getSymptomId();
    // The object still reports action 3 after its row is deleted.
    symptom.setUploadAction(3);
    Database.getInstance(service.getApplicationContext()).delete("symptoms_table", where);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    markPendingDelete();
    // Starting from false lets a server error fall through as failure without an else branch.
    boolean success = false;
    // Reads the in-memory action from before markPendingDelete, which changed only the row. With
    // action 1, no server call is made and the row stays marked for a delete upload.
    if (symptom.getUploadAction() != 1) {
      ApiResult result = ApiClient.getInstance().deleteCustomSymptom(context, symptom.getSymptomId());
      if (result.getError() == null) {
        success = true;
        deleteLocalSymptom();
      }
    } else {
      symptom.setUploadAction(3);
      success = true;
    }

    return success;
  }

  @Override
  protected void onResult(Boolean result) {
    SymptomSyncService.finishTask(service, this);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // Active symptoms broadcast event 8 and inactive ones event 5, each carrying the symptom
    // object.
    int event = symptom.isActive() ? 8 : 5;
    service.broadcast(event, symptom);
  }
}
