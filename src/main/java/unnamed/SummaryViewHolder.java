/*
 * Caches the views of one table-style summary row for SummaryAdapter. Each of the five lists holds
 * one TextView per measurement, at matching indexes.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

class SummaryViewHolder {

	final SummaryAdapter adapter;

	public TextView rowsTitle;
	public TextView rowsTotalTitle;
	public ViewGroup content;
	public ArrayList titles;
	public ArrayList totals;
	public ArrayList averages;
	public ArrayList minimums;
	public ArrayList maximums;

	SummaryViewHolder(SummaryAdapter adapter) {
		this.adapter = adapter;
	}

}
