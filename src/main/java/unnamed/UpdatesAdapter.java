/*
 * Lists log entries and marks where each kind's run begins. getView compares an entry with the one
 * before it, fetched with getUpdate, which returns null outside the list, so the first row needs
 * no special case. The list is kept by reference from both the constructor and setUpdates, so add,
 * remove and clear change the caller's list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;

public class UpdatesAdapter extends ArrayAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList items;

	public UpdatesAdapter(Context context, ArrayList items) {
		super(context, R.layout.adapter_item_updates);

		this.context = context;
		this.items = items;

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public LogEntry getUpdate(int position) {
		// Returns null for position -1, which getView relies on as the entry before the first row.
		return position >= 0 && position < items.size() ? (LogEntry) items.get(position) : null;
	}

	public void setUpdates(ArrayList array) {
		items = array;
		notifyDataSetChanged();
	}

	public void addUpdate(LogEntry update) {
		items.add(update);
		notifyDataSetChanged();
	}

	@Override
	public void add(Object update) {
		addUpdate((LogEntry) update);
	}

	public int indexOfUpdate(LogEntry update) {
		return items.indexOf(update);
	}

	public void removeUpdate(LogEntry update) {
		items.remove(update);
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getUpdate(position);
	}

	@Override
	public int getPosition(Object log) {
		return indexOfUpdate((LogEntry) log);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpdatesViewHolder holder;
		LogEntry log = getUpdate(position);
		LogEntry prevLog = getUpdate(position - 1);

		if (convertView == null) {
			holder = new UpdatesViewHolder(UpdatesAdapter.this);

			convertView = inflater.inflate(R.layout.adapter_item_updates, parent, false);
			convertView.setTag(holder);

			holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.text = (TextView) convertView.findViewById(R.id.text);
		} else {
			holder = (UpdatesViewHolder) convertView.getTag();
		}

		// Example: kinds 0, 0, 1, 1 give "Free" at row 0 and "Payed" at row 2, with no title
		// elsewhere. A list that starts with kind 1 shows "Payed" at row 0, and a kind 0 that
		// follows a kind 1 gets no title.
		if (prevLog == null && log.getKind() == 0) {
			holder.title.setText("Free");
			holder.title.setVisibility(View.VISIBLE);
		} else if ((prevLog == null || prevLog.getKind() == 0) && log.getKind() == 1) {
			holder.title.setText("Payed");
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		// The selected state follows the entry's own position value, not the row index.
		holder.content.setSelected(log.getPosition() == 0);

		// The note is shown only when both the detail text and the note are non-empty; otherwise
		// the title is shown.
		if (log.getDetailText().length() == 0 || log.getNote().length() == 0) {
			holder.text.setText(log.getTitle());
		} else {
			holder.text.setText(log.getNote());
		}

		return convertView;
	}

	@Override
	public boolean isEmpty() {
		return items == null || items.isEmpty();
	}

	@Override
	public void remove(Object update) {
		removeUpdate((LogEntry) update);
	}

}
