/*
 * Click handler for a SymptomFragment's news control; it casts that fragment's activity to
 * MainActivity, so the fragment must be attached to one when clicked.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class SymptomNewsClickListener implements View.OnClickListener
{
	final SymptomFragment fragment;

	SymptomNewsClickListener(SymptomFragment fragment)
	{
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// A new NewsFragment is created on every click and handed to the activity to show.
		((MainActivity)fragment.getActivity()).showFragment(new NewsFragment());		
	}
}
