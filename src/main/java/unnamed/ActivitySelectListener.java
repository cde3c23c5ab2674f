/*
 * Copies the chosen spinner entry's name into the fragment's name field, so picking an existing
 * activity fills the form for editing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class ActivitySelectListener implements AdapterView.OnItemSelectedListener {
    final CustomActivityFragment fragment;

    ActivitySelectListener(CustomActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes activityNames, which the fragment fills in the same order as its
        // activities list.
        fragment.nameEdit.setText((CharSequence)fragment.activityNames.get(i));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
