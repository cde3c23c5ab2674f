/*
 * Creates a new activity from the form, sends it to MainActivity and then shows the activity list.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

class SaveActivityListener implements View.OnClickListener {
    final CustomActivityFragment fragment;

    SaveActivityListener(CustomActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // An empty name shows a toast and keeps the form open.
        if (fragment.nameEdit.getText().length()<=0) {
            UiHelper.showToast(fragment.getActivity(), fragment.getString(R.string.toast_no_name));
            return;
        }
        // Built with id -1; message code 6 goes out for an active Symptom and 3 otherwise.
        Symptom s = fragment.buildActivity(-1);
        if (s!=null) {
            ((MainActivity) fragment.getActivity()).sendMessage(Message.obtain(null, s.isActive()?6:3, s));
        }
        ((MainActivity) fragment.getActivity()).showActivities();
    }
}
