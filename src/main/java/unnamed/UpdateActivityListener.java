/*
 * Writes the form's edits into the activity selected in the spinner, sends it to MainActivity and
 * then shows the activity list.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

class UpdateActivityListener implements View.OnClickListener {
    final CustomActivityFragment fragment;

    UpdateActivityListener(CustomActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The same empty-name guard as saving: a toast, and the form stays open.
        if (fragment.nameEdit.getText().length()<=0) {
            UiHelper.showToast(fragment.getActivity(), fragment.getString(R.string.toast_no_name));
            return;
        }
        int position = fragment.activitySpinner.getSelectedItemPosition();
        Symptom s = (Symptom) fragment.activities.get(position);
        if (s!=null) {
            // The Symptom in the list is changed in place, so the list entry itself carries the
            // new name and type; code 7 is sent when it is active, 4 otherwise.
            fragment.fillActivity(s);
            ((MainActivity) fragment.getActivity()).sendMessage(Message.obtain(null, s.isActive()?7:4, s));
        }
        ((MainActivity) fragment.getActivity()).showActivities();
    }
}
