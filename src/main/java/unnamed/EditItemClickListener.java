/*
 * Opens one record for editing when its row is tapped: onClick scans the group's records for the
 * first Symptom whose getRowId equals groupId and, if found, hands it under "TrackerActivity" to a
 * new SymptomFragment shown through MainActivity.showFragment. With no match nothing happens.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

class EditItemClickListener
        implements View.OnClickListener {
    private final ArrayList records;
    private final long groupId;
    final EditDetailsAdapter adapter;

    EditItemClickListener(EditDetailsAdapter editDetailsAdapter, ArrayList records, long groupId) {
        adapter = editDetailsAdapter;
        this.records = records;
        this.groupId = groupId;
    }

    public void onClick(View view) {
        Iterator iterator = records.iterator();
        // The loop ends at the first match or when records run out; the adapter's context must be
        // a MainActivity, or the cast throws.
        do {
            if (!iterator.hasNext()) {
                break;
            }

            Symptom symptom = (Symptom) iterator.next();
            if (symptom.getRowId() == groupId) {
                Fragment fragment = new SymptomFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("TrackerActivity", symptom);
                fragment.setArguments(bundle);
                ((MainActivity) adapter.getContext()).showFragment(fragment);
                break;
            }
        } while (true);
    }
}
