/*
 * Lists one card per distinct record date, each with a spanned summary line per record grouped
 * under per-symptom titles, and can filter to one symptom. Four lists run in parallel by position:
 * groups, groupKeys, sections and expanded, and addRecords and removeGroup keep them aligned.
 * setSelectedId sets the filter and marks every card for rebuilding. getView rebuilds a card when
 * it is marked or its recycled view belongs to another group, otherwise it refills the existing
 * rows. A tapped row reports its symptom key through OnSectionSelectedListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrivex.antianxiety.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportsAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private ArrayList groups;
    private ArrayList sections;
    /**
     * true means getView must inflate the card again; getView sets it false right after inflating,
     * and setSelectedId or a new addRecords pass sets it true.
     */
    private ArrayList expanded;
    private ArrayList groupKeys;
    /**
     * Symptom key to show; 0 or less shows every row.
     */
    private long selectedId = -1;
    OnSectionSelectedListener listener;

    /**
     * Reuses one Calendar; text follows "dd MMM yyyy" in the default time zone and locale.
     */
    private CharSequence formatDate(long time) {
        calendar.setTimeInMillis(time);
        return dateFormat.format(calendar.getTime());
    }

    public ArrayList getRecords(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= sections.size()) return null;
        return (ArrayList) groups.get(groupPosition);
    }

    /**
     * Only a changed value does anything: every card is marked for rebuilding and the list
     * redraws, so rows are hidden or shown for the new key.
     */
    public void setSelectedId(long selectedId) {
        if (this.selectedId != selectedId) {
            this.selectedId = selectedId;
            for (int i = 0; i < expanded.size(); i++)
                expanded.set(i, true);
            notifyDataSetChanged();
        }
    }

    public void setListener(OnSectionSelectedListener listener) {
        this.listener = listener;
    }

    public ArrayList getSections(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= sections.size()) return null;
        return (ArrayList) sections.get(groupPosition);
    }

    /**
     * Merges records into date groups as EditDetailsAdapter does and does not notify. expanded is
     * cleared and rebuilt with sections, so after any add every card is marked for rebuilding.
     */
    public void addRecords(ArrayList records) {
        if (records == null) return;
        for (Object o : records) {
            Symptom item = (Symptom) o;
            int index = -1;
            for (int i = 0; i < groupKeys.size(); i++) {
                if ((Long) groupKeys.get(i) == item.getDate()) {
                    index = i;
                    break;
                }
            }
            ArrayList group;
            if (index >= 0) 
                group = (ArrayList<Symptom>) groups.get(index);
            else {
                group = new ArrayList<Symptom>();
                groups.add(group);
                groupKeys.add(item.getDate());
            }
            // insert next to a record of the same symptom, otherwise at the front
            index = 0;
            // Inserts before the first record with the same symptom id, or at the front. Example:
            // [A1, B1] plus A2 gives [A2, A1, B1], keeping same-symptom records adjacent for
            // buildSections.
            for (int i = 0; i < group.size(); i++) {
                if (((Symptom) group.get(i)).getSymptomId() == item.getSymptomId()) {
                    index = i;
                    break;
                }
            }
            group.add(index, item);
        }
        // buildSections appends one section list and one true flag per group, so both are cleared
        // first to stay aligned with groups.
        sections.clear();
        expanded.clear();
        for (Object i : groups) {
            buildSections((ArrayList<Symptom>) i);
        }
        // Backward walk so removals do not shift indices still to be checked; all four lists drop
        // the group together.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (((ArrayList<Symptom>) sections.get(i)).size() > 0) continue;
            groups.remove(i);
            sections.remove(i);
            groupKeys.remove(i);
            expanded.remove(i);
        }
    }

    /**
     * Splits a group into runs of equal symptom id, using buildSpannableSummary. key advances only
     * after a summary is added, and a bundle opened for a null summary is removed, so no bundle
     * stays empty. Example: ids [5, 5, 9] with a null summary for 9 give one bundle 5 with two
     * items. A date whose records all give null ends with an empty list, which addRecords drops.
     */
    public void buildSections(ArrayList records) {
        ResultBundle currentBundle = null;
        ArrayList bundles = new ArrayList<ResultBundle>();
        long key = -1l;
        for (Object o : records) {
            Symptom symptom = (Symptom) o;
            if (symptom.getSymptomId() != key) {
                currentBundle = new ResultBundle();
                bundles.add(currentBundle);
            }
            currentBundle.key = symptom.getSymptomId();
            currentBundle.label = symptom.getName();
            SymptomSummary summary = Symptom.buildSpannableSummary(symptom);
            if (summary == null) {
                if (currentBundle.count <= 0) bundles.remove(currentBundle);
                continue;
            }
            // Summaries whose unit is "time(s)" get amount 1.
            if (summary.unit.equals("time(s)")) summary.amount = 1;
            currentBundle.count++;
            currentBundle.items.add(summary);
            key = currentBundle.key;
        }
        sections.add(bundles);
        // Each new group starts marked, so its first getView inflates it.
        expanded.add(true);
    }

    /**
     * records may be null, which leaves the adapter empty.
     */
    public ReportsAdapter(Context context, ArrayList records) {
        super(context, R.layout.fragment_reports_details_item_header);
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.calendar = Calendar.getInstance();
        this.dateFormat = new SimpleDateFormat("dd MMM yyyy");
        this.groupKeys = new ArrayList<Long>();
        this.groups = new ArrayList<ArrayList<Symptom>>();
        this.sections = new ArrayList<ArrayList<ResultBundle>>();
        this.expanded = new ArrayList<Boolean>();
        setRecords(records);
    }

    /**
     * Positions outside the list report true, so getView rebuilds them.
     */
    public Boolean isExpanded(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= expanded.size()) return true;
        return (Boolean) expanded.get(groupPosition);
    }

    /**
     * Clears here; addRecords clears and rebuilds sections and expanded, then the list is notified
     * once.
     */
    public void setRecords(ArrayList records) {
        expanded.clear();
        groups.clear();
        groupKeys.clear();
        addRecords(records);
        notifyDataSetChanged();
    }

    /**
     * super.clear() empties the base adapter's own list, which this class does not fill; the four
     * parallel lists are cleared separately.
     */
    public void clear() {
        super.clear();
        expanded.clear();
        sections.clear();
        groups.clear();
        groupKeys.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds a group by the date of its first record; an empty list gives -1.
     */
    public int indexOfGroup(ArrayList records) {
        return records.size() > 0 ? groupKeys.indexOf(((Symptom) records.get(0)).getDate()) : -1;
    }

    /**
     * Marks card i as built; an index past the end is ignored.
     */
    public void collapse(int i) {
        if (i >= expanded.size()) return;
        expanded.set(i, false);
    }

    /**
     * ArrayList.indexOf uses equals, so an equal list also matches; the list is notified even with
     * no match.
     */
    public void removeGroup(ArrayList records) {
        int index = groups.indexOf(records);
        if (index >= 0) {
            groups.remove(index);
            sections.remove(index);
            groupKeys.remove(index);
            expanded.remove(index);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes a whole list of records; it goes through addRecords, which does not notify.
     */
    public void add(Object object) {
        addRecords((ArrayList) object);
    }

    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    public Object getItem(int positon) {
        return getRecords(positon);
    }

    public int getPosition(Object item) {
        return indexOfGroup((ArrayList) item);
    }

    /**
     * The ReportViewHolder stored as the tag lets a recycled card be matched to its group and its
     * rows refilled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int n = 0;
        ArrayList records = getRecords(position);
        ArrayList bundles = getSections(position);
        boolean isExpand = isExpanded(position);
        ReportViewHolder holder = null;
        // expanded groups, and views recycled from another group, are inflated again, since
        // their row count may differ
        if (convertView == null || isExpand || ((ReportViewHolder) convertView.getTag()).records != records) {
            holder = new ReportViewHolder(this);
            holder.records = records;
            convertView = inflater.inflate(R.layout.fragment_reports_details_item_header, parent, false);
            convertView.setTag(holder);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.content = (ViewGroup) convertView.findViewById(R.id.content);
            // One row per summary across all bundles of this date.
            for (Object b : bundles) {
                n += ((ResultBundle) b).count;
            }
            for (int i = 0; i < n; i++) {
                View v = inflater.inflate(R.layout.fragment_reports_details_item, null);
                holder.content.addView(v);
                holder.titles.add((TextView) v.findViewById(R.id.title));
                holder.rowNames.add((TextView) v.findViewById(R.id.row_name));
                holder.dividers.add(v.findViewById(R.id.divider));
            }
            // Collapsing right after inflating lets later calls for this position reuse its own
            // convertView until setSelectedId expands it again.
            collapse(position);
        } 
        else {
            holder = (ReportViewHolder)convertView.getTag();
        }

        holder.date.setText(formatDate(((Symptom) records.get(0)).getDate()));

        // i is one running row index over all bundles: each bundle's title and divider go on the
        // row where that bundle starts, and names go on every row. Example: bundle counts 2 and 1
        // set titles on rows 0 and 2 and names on rows 0, 1 and 2.
        int i = 0;
        boolean allRowsHidden = true;
        for (Object b : bundles) {
            if (holder.titles.size() <= i) break;
            ((TextView) holder.titles.get(i)).setText(((ResultBundle) b).label);
            ((TextView) holder.titles.get(i)).setVisibility(View.VISIBLE);
            ((View) holder.dividers.get(i)).setVisibility(View.VISIBLE);
            for (Object item : ((ResultBundle) b).items) {
                if (holder.rowNames.size() <= i) break;
                ((TextView) holder.rowNames.get(i)).setText(((SymptomSummary) item).spannedText);
                long key = ((ResultBundle) b).key;
                // Example: with selectedId 7, rows of bundle 3 are hidden and rows of bundle 7
                // shown; selectedId 0 or -1 shows every row.
                if (selectedId > 0 && key != selectedId) {
                    ((View)((TextView) holder.rowNames.get(i)).getParent())
                            .setVisibility(View.GONE);
                }
                else {
                    allRowsHidden = false;
                    ((View)((TextView) holder.rowNames.get(i)).getParent())
                            .setVisibility(View.VISIBLE);
                }
                ((View)((TextView) holder.rowNames.get(i)).getParent())
                        .setOnClickListener(new ReportItemClickListener(this, key));
                i++;
            }
        }
        // When the filter hides every row, the date and content are hidden as well.
        holder.date.setVisibility(allRowsHidden ? View.GONE : View.VISIBLE);
        holder.content.setVisibility(allRowsHidden ? View.GONE : View .VISIBLE);
        return convertView;
    }

    public boolean isEmpty() {
        return groups == null || groups.isEmpty();
    }

    /**
     * Takes a whole group list and removes it from all four lists.
     */
    public void remove(Object object) {
        removeGroup((ArrayList) object);
    }

}
