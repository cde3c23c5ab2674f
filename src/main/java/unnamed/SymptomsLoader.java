/*
 * Background loader that reads tracker items from the local symptoms table and splits them into
 * activities and symptoms, each list ending with a create-new entry. The fragment reads both lists
 * through the getters once the load finishes. The lists belong to this loader and each load
 * appends to them.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;

class SymptomsLoader extends AsyncTaskLoader {
	private ArrayList symptoms;
	private ArrayList activities;

	public SymptomsLoader(Context context) {
		super(context);
		
		symptoms = new ArrayList();
		activities = new ArrayList();
	}

	/**
	 * Placeholder entry with id -1 and the create-new name; isActive decides which list it joins.
	 */
	private Symptom createTrackerItem(boolean isActive) {
		Symptom item = new Symptom();
		
		item.setSymptomId(-1L);
		item.setName(getContext().getString(R.string.tracker_name_create));
		item.setActive(isActive);
		
		return item;
	}
	
	@Override
	public Object loadInBackground() {
		return loadItems();
	}

	public Boolean loadItems() {
		// Keeps rows whose upload action is not 3 and whose definer id is 0 or the stored user id;
		// for user 42 the clause ends with "symp_definer_id == 42)".
		final String SQL_CLAUSE = "symp_upload_action != 3 AND (symp_definer_id == 0 OR symp_definer_id == "
				+ new PreferenceStore(getContext()).getLong("user_id")
				+ ")";
		
		Boolean result;
		Context context = getContext();

		// Without a context the load reports false and both lists stay as they were.
		if (context == null) {
			result = false;
		} else {
			Cursor cursor = Database.getInstance(context.getApplicationContext()).query("symptoms_table",
					new String[] { "symp_id", "symp_activity", "symp_name", "symp_definer_id", "symp_was_uploaded" },
					SQL_CLAUSE, null, null, null, "symp_id ASC");

			// Rows arrive in ascending symp_id order, and column indexes follow the projection
			// order.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Symptom item = new Symptom();
					
					item.setSymptomId(cursor.getLong(0));
					// A symp_activity of 0 marks the row active, which sends it to the activities
					// list below; any other value makes it a symptom.
					item.setActive(cursor.getInt(1) == 0);
					item.setName(cursor.getString(2));
					item.setDefinerId(cursor.getLong(3));
					item.setUploaded(cursor.getInt(4) == 1);
	
					if (item.isActive()) {
						activities.add(item);
					}
					else {
						symptoms.add(item);
					}
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
			
			// The create entries go after the rows, so each list ends with one even when the query
			// returns nothing.
			activities.add(createTrackerItem(true));
			symptoms.add(createTrackerItem(false));
			
			result = true;
		}

		return result;
	}
	
	public ArrayList getActivities() {
		return activities;
	}
	
	public ArrayList getSymptoms() {
		return symptoms;
	}

}
