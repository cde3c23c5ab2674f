/*
 * Writes the age picked in AssessFragment's age spinner straight into the user preferences.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class AgeSelectListener implements AdapterView.OnItemSelectedListener {
    final AssessFragment fragment;
    private final ArrayAdapter adapter;

    AgeSelectListener(AssessFragment fragment, ArrayAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter holds Integer ages 18 to 99, so position 0 stores 18 and position 12 stores
        // 30.
        fragment.userPrefs.setAge((Integer) adapter.getItem(i));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
