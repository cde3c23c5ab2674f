/*
 * Deletes the activity selected in the spinner by sending it to MainActivity, then returns to the
 * activity list.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class DeleteActivityListener implements View.OnClickListener {
    final CustomActivityFragment fragment;

    DeleteActivityListener(CustomActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The spinner position indexes activities directly.
        int position = fragment.activitySpinner.getSelectedItemPosition();
        Symptom s = (Symptom) fragment.activities.get(position);
        // Message code 8 goes out for an active Symptom and 5 otherwise, with the Symptom as the
        // payload.
        if (s!=null) {
            ((MainActivity) fragment.getActivity()).sendMessage(Message.obtain(null, s.isActive()?8:5, s));
        }
        ((MainActivity) fragment.getActivity()).showActivities();
    }
}
