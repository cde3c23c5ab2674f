/*
 * Header button handler that switches the host activity to tab 0 without marking any update
 * pending.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class ShowTabClickListener implements View.OnClickListener {
	final ProgressTrackerFragment owner;

	ShowTabClickListener(ProgressTrackerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		((MainActivity)owner.getActivity()).setCurrentTab(0);
	}
}
