/*
 * Caches the header and per-measurement views of one counter-style row, which SummaryAdapter
 * stores as the row's tag.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

class SummaryCounterHolder {

	final SummaryAdapter adapter;

	public TextView title;
	public ViewGroup content;
	public TextView[] rowTitles;
	public TextView[] rowCounters;

	SummaryCounterHolder(SummaryAdapter adapter) {
		this.adapter = adapter;
	}

}
