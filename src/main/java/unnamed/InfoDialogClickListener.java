/*
 * Shows the resources info dialog, then sets the "TabInfo_4" preference to false and cancels
 * MainActivity's tab info timer, so one tap does all three steps.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

class InfoDialogClickListener implements View.OnClickListener {

  final ResourcesFragment fragment;

  InfoDialogClickListener(ResourcesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    UiHelper.createInfoDialog(fragment.getActivity(), fragment.getString(R.string.dialoginfo_resources)).show();
    new PreferenceStore(fragment.getActivity()).putBoolean("TabInfo_4", false);
    ((MainActivity)fragment.getActivity()).cancelTabInfoTimer();
  }
}
