/*
 * Holds one EditDetailsAdapter card's date label, row container, and per-row title and
 * click-target views, kept in row order.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

class EditViewHolder {
    public TextView date;
    public ViewGroup content;
    public ArrayList titles;
    public ArrayList clickTargets;
    final EditDetailsAdapter adapter;

    EditViewHolder(EditDetailsAdapter adapter) {
        this.adapter = adapter;
        titles = new ArrayList();
        clickTargets = new ArrayList();
    }
}
