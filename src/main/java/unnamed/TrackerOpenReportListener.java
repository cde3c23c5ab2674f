/*
 * On click, reloads the bound symptom from the database by id and, if a row is found, opens a
 * SymptomFragment with it under the key "TrackerActivity". If no row is found, the click does
 * nothing. The adapter's context must be a MainActivity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class TrackerOpenReportListener implements View.OnClickListener {

	final private Symptom symptom;
	final TrackerAdapter adapter;

	TrackerOpenReportListener(TrackerAdapter adapter, Symptom symptom) {
		this.adapter = adapter;
		this.symptom = symptom;
	}

	@Override
	public void onClick(View view) {
		Symptom originalSymptom = adapter.findSymptomById(symptom.getSymptomId());
		if (originalSymptom != null) {
			Fragment fragment = new SymptomFragment();
			Bundle args = new Bundle();
			args.putSerializable("TrackerActivity", originalSymptom);
			fragment.setArguments(args);

			((MainActivity) adapter.getContext()).showFragment(fragment);
		}
	}
}
