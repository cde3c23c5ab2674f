/*
 * Click handler that opens an info dialog with the progress tracker help text over the owning
 * fragment's activity.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.R;

class TrackerInfoListener implements View.OnClickListener {
	final ProgressTrackerFragment owner;

	TrackerInfoListener(ProgressTrackerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		UiHelper.createInfoDialog(owner.getActivity(),
			owner.getString(R.string.dialoginfo_progress_tracker)).show();
	}
}
