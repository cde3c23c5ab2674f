/*
 * Click handler that shows the progress tracker info dialog, then stores TabInfo_2 as false and
 * asks the host activity to cancel its tab info timer.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

class TrackerInfoSeenListener implements View.OnClickListener {
	final ProgressTrackerFragment owner;

	TrackerInfoSeenListener(ProgressTrackerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		UiHelper.createInfoDialog(owner.getActivity(),
			owner.getString(R.string.dialoginfo_progress_tracker)).show();
		
		new PreferenceStore(owner.getActivity()).putBoolean("TabInfo_2", false);
		((MainActivity)owner.getActivity()).cancelTabInfoTimer();
	}
}
