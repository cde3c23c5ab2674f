/*
 * Click handler that switches the owning tracker fragment to tab 0, the symptoms list.
 */
package unnamed;

import android.view.View;

class SymptomsSwitchListener implements View.OnClickListener {
	final ProgressTrackerFragment owner;

	SymptomsSwitchListener(ProgressTrackerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.selectTab(0);
	}
}
