package unnamed;

import android.app.Dialog;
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
		Dialog dialog = UiHelper.createInfoDialog(fragment.getActivity(), fragment.getString(R.string.dialoginfo_progress_tracker)); 
		dialog.show();
		PreferenceStore prefs = new PreferenceStore(fragment.getActivity());
		// After the info dialog is shown, the TabInfo_2 flag is set to false and the tab info
		// timer is cancelled.
		prefs.putBoolean("TabInfo_2", false);
		((MainActivity)fragment.getActivity()).cancelTabInfoTimer();
		
	}
}
