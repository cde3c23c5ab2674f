/*
 * On click, gathers every linked symptom from the adapter's whole list, not only the clicked one,
 * and opens a CustomActivityFragment with them. It does this through the adapter's context, which
 * must be a MainActivity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;

import java.util.ArrayList;

class TrackerActivitiesListener implements View.OnClickListener {

    final private Symptom symptom;
    final TrackerAdapter adapter;

    TrackerActivitiesListener(TrackerAdapter adapter, Symptom symptom) {
        this.adapter = adapter;
        this.symptom = symptom;
    }

    @Override
    public void onClick(View view) {

        ArrayList activities = new ArrayList();
        // The loop variable hides the field; after the loop, symptom again means the clicked one.
        for (Symptom symptom : (ArrayList<Symptom>) adapter.items) {
            if (symptom.isLinked())
                activities.add(symptom);
        }

        Fragment fragment = new CustomActivityFragment();

        Bundle args = new Bundle();
        args.putInt("disorder", symptom.isActive() ? 0 : 2);
        args.putSerializable("activities", activities);

        fragment.setArguments(args);
        ((MainActivity) adapter.getContext()).showFragment(fragment);
    }

}
