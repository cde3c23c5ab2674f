package unnamed;

import android.app.Dialog;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

/**
 * Shows the resources info dialog. It stores false under "TabInfo_4" and cancels MainActivity's
 * tab info timer.
 */
class InfoDialogClickListener implements View.OnClickListener {

  final ResourcesFragment fragment;

  InfoDialogClickListener(ResourcesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    Dialog dialog = UiHelper.createInfoDialog(fragment.getActivity(), fragment.getString(R.string.dialoginfo_resources));
    dialog.show();
    PreferenceStore store = new PreferenceStore(fragment.getActivity());
    store.putBoolean("TabInfo_4", false);
    ((MainActivity)fragment.getActivity()).cancelTabInfoTimer();
  }
}
