/*
 * Views of one ReportsAdapter date card; records marks the group list they were built for, so
 * getView reuses them only for that same list.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

class ReportViewHolder {
    public TextView date;
    public ViewGroup content;
    public ArrayList titles;
    public ArrayList rowNames;
    public ArrayList dividers;
    public ArrayList records;
    final ReportsAdapter adapter;

    ReportViewHolder(ReportsAdapter adapter) {
        this.adapter = adapter;
        titles = new ArrayList();
        rowNames = new ArrayList();
        dividers = new ArrayList();
    }
}
