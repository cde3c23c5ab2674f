/*
 * Shows a list of report sections, each a header with one child row per measurement, in one of two
 * layouts. getView reads the first measurement of a section: a positive total selects the table
 * layout with total, average, minimum and maximum columns, and anything else selects the counter
 * layout with a name and a value per row. Each builder reuses a recycled view only when its tag
 * holds the matching holder type; otherwise it inflates the header plus the child rows and keeps
 * their TextViews in the holder. The sections list is changed by setSections, addSection,
 * removeSection and clear, and each of them calls notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;

public class SummaryAdapter extends ArrayAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Elements are ReportInfo objects, cast on read; getCount and isEmpty treat a null list as
	 * empty.
	 */
	private ArrayList sections;

	/**
	 * Per-position flags. Positions outside this list count as expanded, and an expanded position
	 * always gets a freshly inflated view.
	 */
	private ArrayList headerExpanded;

	public SummaryAdapter(Context context) {
		// The layout id handed to the superclass does not shape the rows, since getView is
		// overridden and builds every row itself.
		super(context, R.layout.fragment_reports_summary_item1_header);

		this.context = context;
		sections = new ArrayList();
		headerExpanded = new ArrayList();

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds the table-style row. A convertView is reused only when it carries a SummaryViewHolder
	 * and the position is not expanded; otherwise the header and one child row per measurement
	 * are inflated. The refill loop indexes the holder lists up to rows, so a reused view must
	 * have at least that many child rows.
	 */
	private View buildSectionView(ReportInfo section, int rows,
			View convertView, ViewGroup parent, int position) {
		SummaryViewHolder holder;
		boolean headerExpanded = isHeaderExpanded(position);
		if (convertView == null
				|| !(convertView.getTag() instanceof SummaryViewHolder)
				|| headerExpanded) {
			holder = new SummaryViewHolder(SummaryAdapter.this);

			convertView = inflater.inflate(
					R.layout.fragment_reports_summary_item1_header, parent,
					false);
			convertView.setTag(holder);

			holder.rowsTitle = (TextView) convertView.findViewById(R.id.title);
			holder.rowsTotalTitle = (TextView) convertView
					.findViewById(R.id.title_total);
			holder.content = (ViewGroup) convertView.findViewById(R.id.content);
			holder.titles = new ArrayList();
			holder.totals = new ArrayList();
			holder.averages = new ArrayList();
			holder.minimums = new ArrayList();
			holder.maximums = new ArrayList();

			View view;
			// Child rows are added in list order, so index r of each holder list matches item r of
			// the section.
			for (int i = 0; i < rows; ++i) {
				view = inflater.inflate(R.layout.fragment_reports_summary_item1, null);
				holder.content.addView(view);
				holder.titles.add((TextView) view.findViewById(R.id.row_title));
				holder.totals.add((TextView) view.findViewById(R.id.row_total));
				holder.averages.add((TextView) view.findViewById(R.id.row_average));
				holder.minimums.add((TextView) view.findViewById(R.id.row_min));
				holder.maximums.add((TextView) view.findViewById(R.id.row_max));
			}

			// Has effect only when the flag list already has an entry for this position; otherwise
			// the position still counts as expanded on the next bind.
			collapseHeader(position);
		} else {
			holder = (SummaryViewHolder) convertView.getTag();
		}

		holder.rowsTitle.setText(section.getTitle());
		// Html.fromHtml renders the bold tag, and any markup inside the summary text is rendered
		// the same way.
		holder.rowsTotalTitle.setText(Html
				.fromHtml("<b>Total,</b> " + section.getSummary()));
		Measurements measurement;
		for (int r = 0; r < rows; r++) {
			measurement = (Measurements) section.getItems().get(r);

			((TextView) holder.titles.get(r)).setText(measurement.getName());
			((TextView) holder.totals.get(r)).setText(measurement.formatTotal());
			((TextView) holder.averages.get(r)).setText(measurement.formatMax());
			((TextView) holder.maximums.get(r)).setText(measurement.formatMin());
			((TextView) holder.minimums.get(r)).setText(measurement.formatAvg());
		}

		return convertView;
	}

	/**
	 * Builds the counter-style row with the same reuse rule as buildSectionView, but with a
	 * SummaryCounterHolder whose arrays are sized to rows when inflated. A reused view's arrays
	 * must hold at least rows entries, or the refill loop throws ArrayIndexOutOfBoundsException.
	 */
	private View buildSimpleView(ReportInfo section, int rows, View convertView, ViewGroup parent, int position) {
		SummaryCounterHolder holder;
		boolean headerExpanded = isHeaderExpanded(position);
		if (convertView == null
				|| !(convertView.getTag() instanceof SummaryCounterHolder)
				|| headerExpanded) {
			holder = new SummaryCounterHolder(SummaryAdapter.this);

			convertView = inflater.inflate(
					R.layout.fragment_reports_summary_item2_header, parent,
					false);
			convertView.setTag(holder);

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (ViewGroup) convertView.findViewById(R.id.content);
			holder.rowTitles = new TextView[rows];
			holder.rowCounters = new TextView[rows];

			View view;
			for (int i = 0; i < rows; ++i) {
				view = inflater.inflate(R.layout.fragment_reports_summary_item2, null);
				holder.content.addView(view);
				holder.rowTitles[i] = (TextView) view.findViewById(R.id.row_title);
				holder.rowCounters[i] = (TextView) view.findViewById(R.id.row_counter);
			}

			collapseHeader(position);
		} else {
			holder = (SummaryCounterHolder) convertView.getTag();
		}

		holder.title.setText(section.getTitle());

		Measurements measurement;
		for (int r = 0; r < rows; r++) {
			measurement = (Measurements) section.getItems().get(r);

			holder.rowTitles[r].setText(measurement.getName() + ": ");
			// Each counter is the measurement value, a space and the section summary; for example,
			// a value of 3 and a summary of x give "3 x".
			holder.rowCounters[r].setText(measurement.formatValue() + " " + section.getSummary());
		}

		return convertView;
	}

	public ReportInfo getSection(int position) {
		return (ReportInfo) sections.get(position);
	}

	/**
	 * Stores the caller's list by reference, so later add and remove calls change that list.
	 * Expanded flags are dropped because positions now refer to new sections.
	 */
	public void setSections(ArrayList info) {
		headerExpanded.clear();
		sections = info;
		notifyDataSetChanged();
	}

	public void addSection(ReportInfo info) {
		sections.add(info);
		notifyDataSetChanged();
	}

	@Override
	public void add(Object info) {
		addSection((ReportInfo) info);
	}

	public int indexOfSection(ReportInfo info) {
		return sections.indexOf(info);
	}

	public Boolean isHeaderExpanded(int position) {
		if (0 <= position && position < headerExpanded.size())
			return (Boolean) headerExpanded.get(position);
		else
			return true;
	}

	public void collapseHeader(int position) {
		if (position < headerExpanded.size())
			headerExpanded.set(position, false);
	}

	public void removeSection(ReportInfo info) {
		sections.remove(info);
		notifyDataSetChanged();
	}

	/**
	 * Also clears the superclass's own list, although getCount and getView read only sections. The
	 * sections list is cleared in place, so a list passed to setSections is emptied for its caller
	 * too.
	 */
	@Override
	public void clear() {
		super.clear();
		headerExpanded.clear();
		sections.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sections == null ? 0 : sections.size();
	}

	@Override
	public Object getItem(int position) {
		return getSection(position);
	}

	/**
	 * Must agree with the branch in getView (1 for the table layout, 0 for the counter layout), so
	 * that a recycled view offered back comes from the same layout.
	 */
	@Override
	public int getItemViewType(int position) {
		Measurements m = (Measurements) getSection(position).getItems().get(0);
		return m.getTotal() > 0 ? 1 : 0;
	}

	@Override
	public int getPosition(Object item) {
		return indexOfSection((ReportInfo) item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReportInfo section = getSection(position);
		int rows = section.getItems().size();
		// Same test as getItemViewType; get(0) throws IndexOutOfBoundsException for a section with
		// no measurements, so every section needs at least one.
		Measurements m = (Measurements) section.getItems().get(0);
		return m.getTotal() > 0 ? buildSectionView(section, rows, convertView, parent, position) : buildSimpleView(section, rows, convertView, parent, position);
	}

	@Override
	public int getViewTypeCount() {
		// Two types, so the values from getItemViewType must stay at 0 and 1.
		return 2;
	}

	@Override
	public boolean isEmpty() {
		return sections == null || sections.isEmpty();
	}

	@Override
	public void remove(Object item) {
		removeSection((ReportInfo) item);
	}

}
