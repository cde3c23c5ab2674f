/*
 * Click handler that switches the owning tracker fragment to tab 1, the activities list.
 */
package unnamed;

import android.view.View;

class ActivitiesSwitchListener implements View.OnClickListener {
	final ProgressTrackerFragment owner;

	ActivitiesSwitchListener(ProgressTrackerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.selectTab(1);
	}

}
