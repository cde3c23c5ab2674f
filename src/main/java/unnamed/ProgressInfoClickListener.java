/*
 * Handles the click on the progress tracker's info button. It shows the info dialog, stores false
 * under "TabInfo_2" and cancels the tab info timer of the hosting MainActivity.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

class ProgressInfoClickListener implements View.OnClickListener
{
	final SymptomFragment fragment;

	ProgressInfoClickListener(SymptomFragment fragment)
	{
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		UiHelper.createInfoDialog(fragment.getActivity(), fragment.getString(R.string.dialoginfo_progress_tracker)).show();
		// Stores false under this key, which records that this tab's info has been shown.
		new PreferenceStore(fragment.getActivity()).putBoolean("TabInfo_2", false);
		((MainActivity)fragment.getActivity()).cancelTabInfoTimer();
		
	}
}
