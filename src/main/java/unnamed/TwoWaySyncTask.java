/*
 * doInBackground reads the last sync time and revision from PreferenceStore, builds create, update
 * and delete entries from pending rows, and sends them with ApiClient.syncData. From the reply it
 * keeps revision and timestamp in fields. It then queues pending ids for deletion, replaces
 * symptoms, deletes server-removed symptoms, replaces records and deletes server-removed records,
 * in that order. symptomWhere and recordWhere are shared builders, filled by queuePendingDeletes
 * and the insert methods and emptied by the flush methods. onResult removes the notification,
 * broadcasts, stores the markers only on true and calls finishTask.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.renrivex.antianxiety.api.SymptomSyncService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-way sync: uploads local rows not yet uploaded, then replaces local rows with the server's
 * copies. The result is null on an auth error. It is false when the call returns no value or the
 * response lacks a required array or item key, and true otherwise.
 */
public class TwoWaySyncTask extends BackgroundTask<Void, Void, Boolean> {

  final SymptomSyncService service;
  private Context context;
  /**
   * Null when the service is offline; onResult checks for that.
   */
  private SyncNotification loadingIndicator;
  /**
   * Stays 0 if the response timestamp cannot be parsed, and 0 is then stored as "lastsync".
   */
  private long timestamp = 0;
  /**
   * Revision from the reply; optLong leaves 0 when the key is missing, and onResult stores it as
   * lastrevisionsync on success.
   */
  private long revision = 0;
  /**
   * Both lists are filled by buildUploadArray and read by queuePendingDeletes. They stay null
   * until buildUploadArray runs, which queuePendingDeletes allows for.
   */
  ArrayList<Symptom> pendingSymptoms;
  ArrayList<TrackerRecord> pendingRecords;
  /**
   * Order must match the value array built in insertSymptom, entry for entry (26 columns).
   */
  private String[] symptomColumns = {
    "symp_id",
    "symp_name",
    "symp_activity",
    "symp_description",
    "symp_definer_id",
    "symp_label0",
    "symp_label1",
    "symp_label2",
    "symp_label3",
    "symp_label4",
    "symp_unit0",
    "symp_unit1",
    "symp_unit2",
    "symp_unit3",
    "symp_unit4",
    "symp_parameter0",
    "symp_parameter1",
    "symp_parameter2",
    "symp_parameter3",
    "symp_parameter4",
    "symp_was_uploaded",
    "symp_upload_action",
    "symp_update_time",
    "symp_datatype",
    "symp_in_process",
    "symp_revision"
  };
  /**
   * Order must match the value array built in insertRecord, entry for entry (15 columns).
   */
  private String[] recordColumns = {
    "tr_id",
    "tr_account_id",
    "tr_symp_id",
    "tr_symp_date",
    "tr_symp_p1",
    "tr_symp_p2",
    "tr_symp_p3",
    "tr_symp_p4",
    "tr_symp_p5",
    "tr_notes",
    "tr_modified",
    "tr_record_uploaded",
    "tr_record_upload_action",
    "tr_record_in_process",
    "tr_record_revision"
  };

  /**
   * Count of ids in symptomWhere; nonzero means the next id needs an " OR " separator.
   */
  private int symptomWhereCount;
  private StringBuilder symptomWhere = new StringBuilder();

  /**
   * Record counterpart of symptomWhereCount and symptomWhere, filled by appendRecordWhere with
   * tr_id terms and emptied by flushRecordWhere.
   */
  private int recordWhereCount;
  private StringBuilder recordWhere = new StringBuilder();
  /**
   * Parses the joined tr_symp_date and tr_symp_time, and the same pattern is passed to
   * formatSymptomDate for outgoing records. No time zone is set, so the device default applies.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


  public TwoWaySyncTask(SymptomSyncService aService, Context context) {
    service = aService;
    // Online state is checked only here; the request is sent later whether or not the notification
    // was posted.
    if (SymptomSyncService.isOnline(aService)) loadingIndicator = new SyncNotification(context);
    this.context = context;
  }

  /**
   * Converts one server parameter into the stored JSON string: type "list" gives 0, "number" gives
   * 1, anything else gives 2. A missing key or malformed entry gives "".
   */
  private String parameterJson(String key, JSONObject params) {
    // label is assigned in every branch below, so the method never returns null.
    String label = null;
    if (params.has(key)) {
      try {
        JSONObject p = params.getJSONObject(key);
        JSONObject result = new JSONObject();
        String sType = p.optString("type");
        // The type string is compared exactly, so "List" or "NUMBER" fall through to type 2.
        if (sType.equals("list")) {
          result.put("type", 0);
          // A list without an items object throws here, and the catch turns the whole parameter
          // into "".
          JSONObject items = p.getJSONObject("items");
          JSONArray listItems = new JSONArray();
          // List items keyed "1".."n" become a 0-based array, e.g. {"1":"a","2":"b"} gives
          // ["a","b"]. The loop runs to the item count, so {"1":"a","3":"c"} gives ["a",""].
          for (int i = 1; i <= items.length(); i++) {
            listItems.put(i - 1, items.optString(String.valueOf(i)));
          }
          result.put("items", listItems);
        } else if (sType.equals("number")) {
          result.put("type", 1);
        } else {
          result.put("type", 2);
        }
        // optString gives "" when the label is missing, so the label key is always present in the
        // stored JSON.
        result.put("label", p.optString("label"));
        // The stored string is the object's JSON text, e.g. {"type":1,"label":"Hours"} for a
        // number parameter.
        label = result.toString();
      } catch (JSONException e) {
        e.printStackTrace();
        label = "";
      }
    } else {
      label = "";
    }
    return label;
  }

  /**
   * org.json turns a JSON null into the text "null"; it is stored as "" instead.
   */
  private String optStringOrEmpty(JSONObject item, String key) {
    String s = item.optString(key);
    if (s.equals("null")) s = "";
    return s;
  }

  private JSONObject recordCreateJson(TrackerRecord r) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("action", "create");
    // addId is false, so create entries carry no record id, while recordUpdateJson passes true.
    return fillRecordJson(jsonObject, r, false);
  }

  private JSONObject symptomUpdateJson(Symptom s) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("action", "update");
    return fillSymptomJson(jsonObject, s, true);
  }

  private JSONObject symptomCreateJson(Symptom s, ArrayList<TrackerRecord> allRecords) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("action", "create");
    // fillSymptomJson is called without an id, so a symptom create carries no symp_id.
    fillSymptomJson(jsonObject, s, false);
    JSONArray records = null;
    for (TrackerRecord r : allRecords) {
      // Records are matched by the local symptom id. When none match, the records key is left out
      // rather than sent empty.
      if (r.getSymptomId() != s.getSymptomId()) continue;
      JSONObject rr = recordSyncJson(r);
      if (records == null) records = new JSONArray();
      records.put(rr);
    }
    if (records != null) {
      jsonObject.put("records", records);
    }
    return jsonObject;
  }

  private JSONObject fillRecordJson(JSONObject json, TrackerRecord r, boolean addId) throws JSONException {
    // Milliseconds to seconds, e.g. 1500999 becomes 1500.
    json.put("timestamp", r.getModified() / 1000);
    json.put("revision", r.getRevision());
    JSONObject record = new JSONObject();
    if (addId) record.put("id", r.getRecordId());
    // Same pattern as dateFormat, so outgoing dates match the format insertRecord parses.
    record.put("symp_date", r.formatSymptomDate("yyyy-MM-dd HH:mm:ss"));
    record.put("symp_id", r.getSymptomId());
    // getSymptoms() must hold at least 5 entries.
    record.put("symp_p1", r.getSymptoms()[0]);
    record.put("symp_p2", r.getSymptoms()[1]);
    record.put("symp_p3", r.getSymptoms()[2]);
    record.put("symp_p4", r.getSymptoms()[3]);
    record.put("symp_p5", r.getSymptoms()[4]);
    // Notes are put as they are; a null note removes the notes key, as with symp_label_p5.
    record.put("notes", r.getNotes());
    json.put("record", record);
    return json;
  }

  private JSONObject fillSymptomJson(JSONObject json, Symptom s, boolean addId) throws JSONException {
    // Symptom entries take their timestamp from getUploadTime, and records take theirs from
    // getModified; both are cut to whole seconds.
    json.put("timestamp", s.getUploadTime() / 1000);
    json.put("revision", s.getRevision());
    JSONObject symptom = new JSONObject();
    // Only updates send symp_id, as only symptomUpdateJson passes true.
    if (addId) symptom.put("symp_id", s.getSymptomId());
    symptom.put("symp_name", s.getName());
    symptom.put("symp_description", s.getDescription());
    // true is sent as "0", false as "2".
    symptom.put("symp_disorder", s.isActive() ? "0" : "2");
    // Datatype and definer are sent as strings, while insertSymptom reads them back with getInt.
    symptom.put("symp_datatypeid", String.valueOf(s.getType()));
    symptom.put("symp_definerid", String.valueOf(s.getDefinerId()));
    // Only label and unit slots 1..4 are sent, not slot 0; both arrays need at least 5 entries.
    symptom.put("symp_label_p1", s.getLabels()[1]);
    symptom.put("symp_label_p2", s.getLabels()[2]);
    symptom.put("symp_label_p3", s.getLabels()[3]);
    symptom.put("symp_label_p4", s.getLabels()[4]);
    // org.json removes a key put with a null value, so symp_label_p5 is absent from the payload.
    symptom.put("symp_label_p5", null);
    // A null unit is sent as "" so its key stays in the payload, unlike symp_label_p5.
    symptom.put("symp_unit_p1", s.getUnits()[1] == null ? "" : s.getUnits()[1]);
    symptom.put("symp_unit_p2", s.getUnits()[2] == null ? "" : s.getUnits()[2]);
    symptom.put("symp_unit_p3", s.getUnits()[3] == null ? "" : s.getUnits()[3]);
    symptom.put("symp_unit_p4", s.getUnits()[4] == null ? "" : s.getUnits()[4]);
    symptom.put("symp_unit_p5", "");
    json.put("symptom", symptom);
    return json;
  }

  /**
   * Builds e.g. "symp_id==5 OR symp_id==7" for one bulk delete in flushSymptomWhere.
   */
  private void appendSymptomWhere(long id) {
    if (symptomWhereCount != 0) symptomWhere.append(" OR ");
    symptomWhere.append("symp_id").append("==" + id);
    symptomWhereCount++;
  }

  /**
   * Delete-then-insert: the queued ids, both incoming rows and those from queuePendingDeletes, are
   * deleted before the batch insert. Server rows therefore replace local rows with the same id. A
   * JSONException on any item skips both the delete and the insert, and is passed on.
   */
  private void applySymptomInserts(JSONArray inserts) throws JSONException {
    try {
      InsertQueryBuilder batchBuilder = new InsertQueryBuilder();
      for (int i = 0; i < inserts.length(); i++) {
        // Items are read with getJSONObject, so a non-object entry throws just as a missing key
        // does.
        JSONObject s = inserts.getJSONObject(i);
        insertSymptom(batchBuilder, s);
      }
      Database db = Database.getInstance(service.getApplicationContext());
      // The flush also empties symptomWhere, so ids from this batch are not deleted again by a
      // later flush.
      flushSymptomWhere(db);
      batchBuilder.executeAndReset(db);
    } catch (JSONException e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Negative or non-numeric ids are skipped; if none are left, nothing is deleted.
   */
  private void deleteByIds(JSONArray array, boolean isSymptom) {
    // An empty array returns before the database is opened.
    if (array == null || array.length() <= 0) return;
    StringBuilder where = new StringBuilder();
    Database db = Database.getInstance(service.getApplicationContext());
    for (int i = 0; i < array.length(); i++) {
      // optLong coerces numeric text and falls back to -1. For example, ["5","x",7] gives the
      // clause tr_id==5 OR tr_id==7 when deleting records.
      long id = array.optLong(i, -1);
      if (id >= 0) {
        Log.i("TAG", "Sync delete record: " + id);
        if (where.length() != 0) where.append(" OR ");
        where.append(isSymptom ? "symp_id" : "tr_id").append("==" + id);
      }
    }
    // The whole list is removed with a single delete call.
    if (where.length() != 0)
      db.delete(isSymptom ? "symptoms_table" : "records_table", where.toString());
  }

  /**
   * A missing required key throws and aborts the whole batch. Required keys are symp_parameters,
   * symp_datatypeid, symp_id, symp_disorder and symp_definerid.
   */
  private void insertSymptom(InsertQueryBuilder builder, JSONObject s) throws JSONException {
    // symp_parameters is read first, so its absence throws before the id is queued.
    JSONObject p = s.getJSONObject("symp_parameters");
    int type = s.getInt("symp_datatypeid");
    long id = s.getLong("symp_id");
    // The id is queued before the remaining required keys are read, so a throw further down still
    // leaves it in symptomWhere.
    appendSymptomWhere(id);
    // Server rows are stored as uploaded (1), with no pending action (0) and not in process (0).
    // symp_modified arrives in seconds and is stored in milliseconds.
    Object[] item = {
      id,
      s.optString("symp_name"),
      s.getInt("symp_disorder"),
      s.optString("symp_description"),
      s.getInt("symp_definerid"),
      s.optString("symp_label_p0"),
      s.optString("symp_label_p1"),
      s.optString("symp_label_p2"),
      s.optString("symp_label_p3"),
      s.optString("symp_label_p4"),
      s.optString("symp_unit_p0"),
      s.optString("symp_unit_p1"),
      s.optString("symp_unit_p2"),
      s.optString("symp_unit_p3"),
      s.optString("symp_unit_p4"),
      parameterJson("0", p),
      parameterJson("1", p),
      parameterJson("2", p),
      parameterJson("3", p),
      parameterJson("4", p),
      1,
      0,
      s.optLong("symp_modified") * 1000,
      type,
      0,
      s.optLong("revision")};
    builder.appendRow("symptoms_table", item, symptomColumns);
  }

  /**
   * Resets the builder so a later batch starts with an empty clause.
   */
  private void flushSymptomWhere(Database db) {
    // With nothing queued, no delete is issued and the builder is left as it is.
    if (symptomWhereCount != 0) {
      db.delete("symptoms_table", symptomWhere.toString());
      symptomWhereCount = 0;
      symptomWhere = new StringBuilder();
    }
  }

  /**
   * Linear search comparing unboxed values, so equal ids match even when held by different Long
   * objects.
   */
  private boolean containsId(ArrayList<Long> ids, long id) {
    boolean contains = false;
    for (long l : ids) {
      if (l == id) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  private JSONObject recordUpdateJson(TrackerRecord r) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("action", "update");
    // addId true adds the record's own id inside the record object, alongside its symp_id.
    return fillRecordJson(jsonObject, r, true);
  }

  private JSONObject symptomDeleteJson(Symptom s) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("action", "delete");
    // Unlike create and update, delete sends timestamp and revision as strings.
    jsonObject.put("timestamp", String.valueOf(s.getUploadTime() / 1000));
    jsonObject.put("revision", String.valueOf(s.getRevision()));
    JSONObject symp = new JSONObject();
    // Only the id is sent; no other symptom fields go with a delete.
    symp.put("symp_id", s.getSymptomId());
    jsonObject.put("symptom", symp);
    return jsonObject;
  }

  /*
   * Records
   */

  private void appendRecordWhere(long id) {
    if (recordWhereCount != 0) recordWhere.append(" OR ");
    // Same shape as the symptom clause, e.g. "tr_id==3 OR tr_id==9".
    recordWhere.append("tr_id").append("==" + id);
    recordWhereCount++;
  }

  /**
   * Same flow as applySymptomInserts against records_table: parse every item, flush recordWhere,
   * then run the batch.
   */
  private void applyRecordInserts(JSONArray inserts) throws JSONException {
    try {
      InsertQueryBuilder batchBuilder = new InsertQueryBuilder();
      for (int i = 0; i < inserts.length(); i++) {
        insertRecord(batchBuilder, inserts.getJSONObject(i));
      }
      Database db = Database.getInstance(service.getApplicationContext());
      flushRecordWhere(db);
      batchBuilder.executeAndReset(db);
    } catch (JSONException e) {
      e.printStackTrace();
      throw e;
    }
  }

  private void insertRecord(InsertQueryBuilder builder, JSONObject jsonObject) throws JSONException {
    // tr_id, tr_account_id and tr_symp_id are read with getLong, so a missing one throws and
    // aborts the record batch.
    long id = jsonObject.getLong("tr_id");
    appendRecordWhere(id);
    Date date = new Date();
    try {
      // Missing keys default to "0000-00-00" and "00:00:00". A parse failure keeps the current
      // time as the record date.
      date = dateFormat.parse(jsonObject.optString("tr_symp_date", "0000-00-00") + " " + jsonObject.optString("tr_symp_time", "00:00:00"));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // Stored in tr_symp_date as epoch milliseconds.
    long d = date.getTime();
    // Same stored flags as server symptoms: uploaded 1, action 0, in process 0. tr_modified
    // arrives in seconds and is stored in milliseconds.
    Object[] values = {
      id,
      jsonObject.getLong("tr_account_id"),
      jsonObject.getLong("tr_symp_id"),
      d,
      optStringOrEmpty(jsonObject, "tr_symp_p1"),
      optStringOrEmpty(jsonObject, "tr_symp_p2"),
      optStringOrEmpty(jsonObject, "tr_symp_p3"),
      optStringOrEmpty(jsonObject, "tr_symp_p4"),
      optStringOrEmpty(jsonObject, "tr_symp_p5"),
      optStringOrEmpty(jsonObject, "tr_notes"),
      jsonObject.optLong("tr_modified") * 1000,
      1,
      0,
      0,
      jsonObject.optLong("revision")
    };
    Log.i("TAG", "Sync insert record: " + id);
    builder.appendRow("records_table", values, recordColumns);
  }

  private void flushRecordWhere(Database db) {
    if (recordWhereCount != 0) {
      db.delete("records_table", recordWhere.toString());
      recordWhereCount = 0;
      recordWhere = new StringBuilder();
    }
  }

  private JSONObject recordDeleteJson(TrackerRecord r) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("action", "delete");
    // Uses getModified like fillRecordJson, but as a string.
    jsonObject.put("timestamp", String.valueOf(r.getModified() / 1000));
    jsonObject.put("revision", String.valueOf(r.getRevision()));
    JSONObject record = new JSONObject();
    // The record id travels inside a record object, as in update entries.
    record.put("id", r.getRecordId());
    jsonObject.put("record", record);
    return jsonObject;
  }

  /**
   * Record payload nested in a symptom create. It has no id or symp_id because the parent symptom
   * identifies it.
   */
  private JSONObject recordSyncJson(TrackerRecord r) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("symp_date", r.formatSymptomDate("yyyy-MM-dd HH:mm:ss"));
    jsonObject.put("symp_p1", r.getSymptoms()[0]);
    jsonObject.put("symp_p2", r.getSymptoms()[1]);
    jsonObject.put("symp_p3", r.getSymptoms()[2]);
    jsonObject.put("symp_p4", r.getSymptoms()[3]);
    jsonObject.put("symp_p5", r.getSymptoms()[4]);
    jsonObject.put("notes", r.getNotes());
    return jsonObject;
  }

  /**
   * Queues local pending rows with positive ids for the next flush. After a successful response
   * they are removed and only the server's copies remain. Rows with id 0 or below are kept.
   */
  private void queuePendingDeletes() {
    if (pendingSymptoms != null && !pendingSymptoms.isEmpty()) {
      for (Symptom s : pendingSymptoms) {
        if (s.getSymptomId() > 0) appendSymptomWhere(s.getSymptomId());
      }
    }
    if (pendingRecords != null && !pendingRecords.isEmpty()) {
      for (TrackerRecord r : pendingRecords) {
        if (r.getRecordId() > 0) appendRecordWhere(r.getRecordId());
      }
    }
  }

  /**
   * Also fills pendingSymptoms and pendingRecords, which queuePendingDeletes reads later. Picks
   * only rows neither uploaded nor in process. All symptoms come before all records in the array.
   */
  private JSONArray buildUploadArray() {
    // Each call starts fresh lists, so the pending rows reflect only this run's query.
    pendingSymptoms = new ArrayList<Symptom>();
    JSONArray uploadArray = new JSONArray();
    ArrayList<Long> uploadedIds = new ArrayList<Long>();
    Database db = Database.getInstance(service.getApplicationContext());
    // Rows with symp_in_process set are left out of both the upload and the later delete queue.
    Cursor cursor = db.queryWhere("symptoms_table", "symp_was_uploaded==0 AND symp_in_process==0");
    if (cursor != null && cursor.moveToFirst()) {
      do {
        Symptom s = Symptom.fromCursor(cursor, false);
        pendingSymptoms.add(s);
      } while (cursor.moveToNext());
    }
    // The cursor is closed even when it held no rows.
    if (cursor != null) cursor.close();
    pendingRecords = new ArrayList<TrackerRecord>();
    cursor = db.queryWhere("records_table", "tr_record_uploaded==0 AND tr_record_in_process==0");
    if (cursor != null && cursor.moveToFirst()) {
      do {
        TrackerRecord r = TrackerRecord.fromCursor(cursor);
        pendingRecords.add(r);
      } while (cursor.moveToNext());
    }
    if (cursor != null) cursor.close();

    // upload action: 1 = create, 2 = update, 3 = delete
    for (Symptom s : pendingSymptoms) {
      JSONObject object = null;
      // The action decides the entry type; a JSONException while building one drops only that
      // entry.
      switch (s.getUploadAction()) {
        case 1:
          try {
            // Records of a symptom being created travel inside its create entry, so their own
            // creates are skipped below.
            uploadedIds.add(s.getSymptomId());
            // Every pending record of this symptom is embedded, whatever its own upload action.
            object = symptomCreateJson(s, pendingRecords);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
        case 2:
          try {
            object = symptomUpdateJson(s);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
        case 3:
          try {
            object = symptomDeleteJson(s);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
      }
      // Any other upload action adds nothing to the array.
      if (object != null) uploadArray.put(object);
    }
    // Records are handled after all symptoms, once uploadedIds holds every symptom being created.
    for (TrackerRecord r : pendingRecords) {
      JSONObject object = null;
      switch (r.getUploadAction()) {
        case 1:
          try {
            if (!containsId(uploadedIds, r.getSymptomId())) object = recordCreateJson(r);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
        case 2:
          try {
            // Updates and deletes of records under a symptom being created are still sent as their
            // own entries; only creates are folded in.
            object = recordUpdateJson(r);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
        case 3:
          try {
            object = recordDeleteJson(r);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
      }
      // An unknown action or a skipped create leaves object null, so nothing is added.
      if (object != null) uploadArray.put(object);
    }
    return uploadArray;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    PreferenceStore preferenceStore = new PreferenceStore(service.getApplicationContext());
    // Both markers come from the last successful run, since onResult writes them only then.
    long lastSyncTime = preferenceStore.getLong("lastsync");
    long lastRevision = preferenceStore.getLong("lastrevisionsync");

    // Must run before the request and before queuePendingDeletes, which reads the lists it fills.
    JSONArray syncData = buildUploadArray();
    Log.i("TAG", "Sync data: " + syncData);
    boolean error = false;
    // The upload array and both markers go out in one request; this task makes no retry.
    ApiResult result = ApiClient.getInstance().syncData(context, lastSyncTime, lastRevision, syncData);
    // Null makes onResult skip saving sync state, the same as false.
    if (result.getError() != null && result.getError().contains("auth error")) {
      return null;
    }
    // Any other error that still carries a value falls through, and that value is parsed below.
    if (result.getValue() == null) {
      return false;
    }
    try {
      // A reply that is not a JSON object throws here, and the run reports false.
      JSONObject object = new JSONObject(result.getValue());
      // revision is read before any table changes, so it is kept even if a later step throws,
      // though onResult then does not store it.
      revision = object.optLong("revision");
      try {
        timestamp = Long.parseLong(object.getString("timestamp"));
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Must run before the inserts, so the first flush deletes these rows together with the ids
      // being replaced.
      queuePendingDeletes();
      // getJSONArray, or an item without a required key, throws, which skips every later step and
      // reports failure. A missing "symptoms" also leaves the queued deletes unflushed.
      applySymptomInserts(object.getJSONArray("symptoms"));
      // Runs after the inserts, so a server deletion overrides an insert of the same id in one
      // response.
      deleteByIds(object.getJSONArray("deleted_symptoms"), true);
      // Record inserts run only after both symptom steps succeed. They flush the record ids queued
      // earlier by queuePendingDeletes.
      applyRecordInserts(object.getJSONArray("records"));
      // deleted_records is required too; without it the method reports false after all inserts are
      // written.
      deleteByIds(object.getJSONArray("deleted_records"), false);
    } catch (JSONException e) {
      // Writes made before the throw stay in the database; only the result changes.
      error = true;
    }

    return !error;
  }

  @Override
  protected void onResult(Boolean result) {
    if (loadingIndicator != null) loadingIndicator.cancel();
    // 9 ends the screens' refresh whatever the result. Sync state is saved only on success, so a
    // failed run sends the same lastsync and revision next time.
    service.broadcast(9);
    // result is a Boolean and is null after an auth error, so it is checked before unboxing.
    if (result != null && result) {
      PreferenceStore preferenceStore = new PreferenceStore(context);
      // A negative parsed timestamp leaves the stored lastsync unchanged, while the revision is
      // stored regardless.
      if (timestamp >= 0)
        preferenceStore.putLong("lastsync", timestamp);
      preferenceStore.putLong("lastrevisionsync", revision);
      // details_last gets the device clock in milliseconds, not the server timestamp.
      preferenceStore.putLong("details_last", System.currentTimeMillis());
    }
    // Always reached, so the service is told the task ended on every outcome.
    SymptomSyncService.finishTask(service, this);
  }
}
