/*
 * Passes a tapped row's groupId to the adapter's listener, read at click time; with no listener
 * set, the tap does nothing.
 */
package unnamed;

import android.view.View;

class ReportItemClickListener
        implements View.OnClickListener {
    private final long groupId;
    final ReportsAdapter adapter;

    ReportItemClickListener(ReportsAdapter adapter, long groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onSectionSelected(groupId);
        }
    }
}
