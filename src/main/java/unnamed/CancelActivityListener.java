/*
 * Drops the form without sending anything and returns to the activity list through MainActivity.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class CancelActivityListener implements View.OnClickListener {
    final CustomActivityFragment fragment;

    CancelActivityListener(CustomActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) fragment.getActivity()).showActivities();
    }
}
