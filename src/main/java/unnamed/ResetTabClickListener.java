/*
 * Header button handler that marks an update pending in the host activity and then switches the
 * host to tab 0.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class ResetTabClickListener implements View.OnClickListener {
	final ProgressTrackerFragment owner;

	ResetTabClickListener(ProgressTrackerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		((MainActivity)owner.getActivity()).markUpdatePending();
		((MainActivity)owner.getActivity()).setCurrentTab(0);
	}
}
