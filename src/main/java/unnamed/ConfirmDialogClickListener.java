/*
 * Handles the click that asks the user to confirm an action on the fragment's current symptom. It
 * opens a dialog whose OK button goes to ConfirmYesListener and whose No button goes to
 * ConfirmNoListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.renrivex.antianxiety.R;

/**
 * @brief Shows the confirmation dialog for the current record
 *
 */
class ConfirmDialogClickListener implements View.OnClickListener
{
	/**
	 * The dialog listeners reach the fragment through this field, using the parent reference they
	 * are given.
	 */
	final SymptomFragment fragment;

	ConfirmDialogClickListener(SymptomFragment fragment)
	{
		this.fragment = fragment;
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		new AlertDialog.Builder(fragment.getActivity())
		.setMessage(fragment.getString(R.string.reports_confirm_dialog))
		.setPositiveButton(R.string.reports_confirm_dialog_ok, new ConfirmYesListener(this))
		.setNegativeButton(R.string.reports_confirm_dialog_no, new ConfirmNoListener(this))
		.create()
		.show();
	}
}
