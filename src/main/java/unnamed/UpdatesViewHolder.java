/*
 * Caches a row's title, text and content views for UpdatesAdapter, which stores it as the row's
 * tag.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

class UpdatesViewHolder {

	final UpdatesAdapter adapter;

	public TextView title;
	public TextView text;
	public ViewGroup content;

	UpdatesViewHolder(UpdatesAdapter adapter) {
		this.adapter = adapter;
	}

}
