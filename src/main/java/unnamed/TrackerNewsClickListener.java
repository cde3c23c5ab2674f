/*
 * Click handler for the progress tracker's news control; it reaches MainActivity through the
 * owning ProgressTrackerFragment, so that fragment must be attached to a MainActivity.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

/**
 * Opens a new NewsFragment through MainActivity on every click. No existing instance is reused.
 */
class TrackerNewsClickListener implements View.OnClickListener {
	final ProgressTrackerFragment owner;

	TrackerNewsClickListener(ProgressTrackerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		((MainActivity)owner.getActivity()).showFragment(new NewsFragment());
	}
}
