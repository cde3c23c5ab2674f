/*
 * Downloads the full symptom list from the API in the background and stores every symptom as a row
 * of symptoms_table in one batch. doInBackground calls fetchSymptoms, which hands the response
 * text to saveSymptoms. saveSymptoms turns each JSON object into a row through insertSymptom and
 * parseParameter. When the result arrives, onSyncFinished cancels the notification and, on success
 * only, broadcasts 9 and sets the "lastsymptoms" preference. It then ends this task with the
 * service and starts a DetailsDownloadTask, whatever the outcome. The notification exists only if
 * the service was online when the task was built.
 */
package unnamed;

import android.content.Context;

import com.renrivex.antianxiety.api.SymptomSyncService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomSyncTask
    extends BackgroundTask
{
    final SymptomSyncService service;
    /**
     * The 26 column names must keep the order of the 26 values built in insertSymptom. For
     * example, the server's symp_disorder value lands in symp_activity and symp_definerid in
     * symp_definer_id.
     */
    String symptomColumns [] = {
         "symp_id", "symp_name", "symp_activity", "symp_description", "symp_definer_id", "symp_label0", "symp_label1", "symp_label2", "symp_label3", "symp_label4", "symp_unit0",
        "symp_unit1", "symp_unit2", "symp_unit3", "symp_unit4", "symp_parameter0", "symp_parameter1", "symp_parameter2", "symp_parameter3", "symp_parameter4", "symp_was_uploaded",
        "symp_upload_action", "symp_update_time", "symp_datatype", "symp_in_process", "symp_revision"};
	/**
	 * Stays null when the service was offline at construction, so onSyncFinished checks it before
	 * cancelling.
	 */
	private SyncNotification loadingIndicator;
	private Context context;

    public SymptomSyncTask(SymptomSyncService symptomSyncService,Context context)
    {
        super();
        service = symptomSyncService;
        this.context=context;
    if (SymptomSyncService.isOnline(service))
	{
		this.loadingIndicator = new SyncNotification(context);
	}
    }
	 /**
	  * Rebuilds one parameter object as compact JSON with a numeric type: "list" becomes 0 with an
	  * items array, "number" becomes 1 and any other type becomes 2, each with its label. A
	  * missing key or a JSON error gives the empty string.
	  */
	 private String parseParameter(String var, JSONObject json)
    {
        String parameter;
        String row ="";

        if (! json.has(var))

	{
		parameter=row;
	}   else
	{

        try
        {
			JSONObject par = json.getJSONObject(var);
            JSONObject parNew = new JSONObject();
            String type = par.optString("type");

			if(type.equals("list"))

			{
				parNew.put("type", 0);
				JSONObject items = par.getJSONObject("items");
				JSONArray array = new JSONArray();
				// List items are keyed "1" to "n" and are moved into a zero-based array. For
				// example, {"1":"Low","2":"High"} becomes ["Low","High"], and a missing key in
				// that range becomes "".
				int firstKey = 1;
				int itemCount = items.length();
				for(int i = firstKey; i <= itemCount; i++){
					String item = items.optString(i+"");
					array.put(i-firstKey, item);
				}
				parNew.put("items", array);
			} else if(type.equals("number"))
			{
				parNew.put("type", 1);
			} else
			{
				parNew.put("type", 2);
			}

			parNew.put("label", par.optString("label"));
			parameter=parNew.toString();
        }catch (JSONException e)
        {
            e.printStackTrace();
	parameter=row;
        }
 }
return parameter;
    }
     /**
      * The batch is executed only after every row is built, so a JSONException from a malformed
      * array or a missing required field stores nothing and returns false.
      */
     private boolean saveSymptoms(String value)
    {
        try
        {
            JSONArray array = new JSONArray(value);
		InsertQueryBuilder builder = new InsertQueryBuilder();
            for(int i = 0; i < array.length(); i++)
            {
                JSONObject symptom = array.getJSONObject(i);
                insertSymptom(builder, symptom);
            }

            builder.executeAndReset(Database.getInstance(service.getApplicationContext()));
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;


   	}

	private void insertSymptom(InsertQueryBuilder builder, JSONObject symptom)
        throws JSONException
    {
        // symp_parameters is required, and its absence throws and fails the whole batch. symp_id,
        // symp_disorder, symp_definerid and symp_datatypeid are required as well.
        JSONObject par = symptom.getJSONObject("symp_parameters");
        builder.appendRow("symptoms_table", new Object[] {
            Long.valueOf(symptom.getLong("symp_id")), symptom.optString("symp_name"), Integer.valueOf(symptom.getInt("symp_disorder")), symptom.optString("symp_description"), Integer.valueOf(symptom.getInt("symp_definerid")), symptom.optString("symp_label_p0"), symptom.optString("symp_label_p1"), symptom.optString("symp_label_p2"), symptom.optString("symp_label_p3"), symptom.optString("symp_label_p4"), symptom.optString("symp_unit_p0"), symptom.optString("symp_unit_p1"), symptom.optString("symp_unit_p2"), symptom.optString("symp_unit_p3"), symptom.optString("symp_unit_p4"), parseParameter("0", par), parseParameter("1", par), parseParameter("2", par),
     parseParameter("3", par), parseParameter("4", par),
	  Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(symptom.getInt("symp_datatypeid")), Integer.valueOf(0), Long.valueOf(symptom.optLong("revision"))
        }, symptomColumns);
    }


    /**
     * Returns null on an auth error, false when there is no value or saveSymptoms cannot parse it,
     * and true once the symptoms are stored.
     */
    protected Boolean fetchSymptoms(Void params[])
    {
	Boolean response=false;
	 ApiResult result = ApiClient.getInstance().listSymptomsFull(context);
        // Only an error containing "auth error" gives null. Any other error with a non-null value
        // still saves that value.
        if(result.getError() != null && result.getError().contains("auth error"))
        {
           response=null;
        }
        else
        if(result.getValue() == null)
          response=false;
        else
        {
           response=saveSymptoms(result.getValue());
        }
	return response;
        
    }
    @Override
    protected Object doInBackground(Object... params) {
      return  fetchSymptoms((Void[]) params);
    }
    protected void onSyncFinished(Boolean success)
    {
        // The notification is cancelled on every outcome, including an auth error.
        if(loadingIndicator != null){ loadingIndicator.cancel();}
	// A null or false result skips both the broadcast and the preference flag.
	if(success != null && success)
	{
		service.broadcast(9);
		PreferenceStore pStore = new PreferenceStore(context);
		pStore.putBoolean("lastsymptoms", true);
	}
        SymptomSyncService.finishTask(service, this);
        SymptomSyncService.runTask(service, new DetailsDownloadTask(service,context));

    }
    @Override
    protected void onResult(Object result) {
        onSyncFinished((Boolean)result);
    }
}
