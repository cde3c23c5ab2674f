/*
 * Groups Symptom records into one list row per distinct getDate value and draws each row as a
 * dated card with one line per record summary; tapping a line opens that record for editing. Three
 * lists run in parallel by position: groups holds the records, groupKeys the date each group is
 * keyed by, and sections the per-symptom ResultBundle lists built from each group. addRecords is
 * the only method that adds to them, and it rebuilds every section list before dropping empty
 * groups, so the three stay aligned. getCount, getItem and getPosition work on whole groups, not
 * on single records.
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

public class EditDetailsAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    /**
     * Each entry is a list of Symptom records sharing one date key; a group is created only while
     * a record is being added to it, so it is never empty.
     */
    private ArrayList groups;
    /**
     * Entry i is the ResultBundle list built from groups entry i.
     */
    private ArrayList sections;
    /**
     * Entry i is the getDate value shared by every record in groups entry i.
     */
    private ArrayList groupKeys;

    /**
     * Reuses the one Calendar, so the text follows the default time zone and the "dd MMM yyyy"
     * pattern in the default locale.
     */
    private CharSequence formatDate(long time) {
        calendar.setTimeInMillis(time);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Returns null for a position outside sections; sections has the same length as groups
     * whenever addRecords has finished.
     */
    public ArrayList getRecords(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < sections.size())
            return (ArrayList) groups.get(groupPosition);
        return null;
    }

    /**
     * Merges into the existing groups instead of replacing them; setRecords clears first for a
     * full reset. This method does not call notifyDataSetChanged itself.
     */
    public void addRecords(ArrayList records) {
        if (records == null) return;
        for (Object o : records) {
            Symptom item = (Symptom) o;
            int index = -1;
            // Linear search for a group with exactly the record's date value; a new date appends a
            // group and its key at the end, so groups keep first-seen order.
            for (int i = 0; i < groupKeys.size(); i++) {
                if ((Long) groupKeys.get(i) == item.getDate()) {
                    index = i;
                    break;
                }
            }
            ArrayList group;
            if (index >= 0) {
                group = (ArrayList) groups.get(index);
            } else {
                group = new ArrayList<Symptom>();
                groups.add(group);
                groupKeys.add(item.getDate());
            }
            // insert next to a record of the same symptom, otherwise at the front
            index = 0;
            // Example: group [A1, B1] plus A2 finds A1 at 0 and gives [A2, A1, B1]; adding C then
            // gives [C, A2, A1, B1]. Same-symptom records thus stay adjacent, which buildSections
            // needs to put them in one bundle.
            for (int i = 0; i < group.size(); i++) {
                if (((Symptom) group.get(i)).getSymptomId() == item.getSymptomId()) {
                    index = i;
                    break;
                }
            }
            group.add(index, item);
        }

        // Sections are rebuilt for every group, not just the ones touched, so sections entry i
        // always matches groups entry i.
        sections.clear();
        for (Object i : groups) {
            buildSections((ArrayList<Symptom>) i);
        }

        // Walking backwards means a removal never shifts an index still to be checked; a group
        // leaves all three lists together.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (((ArrayList<Symptom>) sections.get(i)).size() <= 0) {
                groups.remove(i);
                sections.remove(i);
                groupKeys.remove(i);
            }
        }
    }

    /**
     * Splits one group into runs of equal symptom id, one ResultBundle per run, and appends that
     * list to sections. A record whose buildDetailSummary is null still joins or opens a bundle
     * but adds no item, so such a bundle can keep count 0. Example: ids [5, 5, 9] give bundle 5
     * with two items and bundle 9 with one.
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
            key = currentBundle.key;
            SymptomSummary summary = Symptom.buildDetailSummary(symptom);
            if (summary == null) {
                continue;
            }
            summary.caption = symptom.getNotes();
            // count and items grow together, so count equals items.size(); getView sizes its rows
            // from count and fills them from items.
            currentBundle.count++;
            currentBundle.items.add(summary);
        }
        sections.add(bundles);
    }

    /**
     * getView inflates its own views, so the layout id passed to super does not draw the rows.
     * records may be null, which leaves the adapter empty.
     */
    public EditDetailsAdapter(Context context, ArrayList records) {
        super(context, R.layout.fragment_edit_details_item_header);
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.calendar = Calendar.getInstance();
        this.dateFormat = new SimpleDateFormat("dd MMM yyyy");
        this.groupKeys = new ArrayList<Long>();
        this.groups = new ArrayList<ArrayList<Symptom>>();
        this.sections = new ArrayList<ArrayList<ResultBundle>>();
        setRecords(records);
    }

    /**
     * Clears groups and keys here; addRecords clears and rebuilds sections, then the list is
     * notified once.
     */
    public void setRecords(ArrayList records) {
        groups.clear();
        groupKeys.clear();
        addRecords(records);
        notifyDataSetChanged();
    }

    /**
     * super.clear() empties the base adapter's own list, which this class does not fill; getCount
     * and getView read only the three parallel lists.
     */
    public void clear() {
        super.clear();
        sections.clear();
        groups.clear();
        groupKeys.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds a group by the date of its first record, not by list identity; an empty list gives -1.
     */
    public int indexOfGroup(ArrayList records) {
        return records.size() > 0 ? groupKeys.indexOf(((Symptom) records.get(0)).getDate()) : -1;
    }

    /**
     * ArrayList.indexOf compares with equals, so a list holding equal records in the same order
     * also matches. The list is notified even when nothing matched.
     */
    public void removeGroup(ArrayList records) {
        int index = groups.indexOf(records);
        if (index >= 0) {
            groups.remove(index);
            sections.remove(index);
            groupKeys.remove(index);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes a whole list of Symptom records, not one record, and goes through addRecords, which
     * does not notify.
     */
    public void add(Object object) {
        addRecords((ArrayList) object);
    }

    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    public ArrayList getSections(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= sections.size()) return null;
        return (ArrayList) sections.get(groupPosition);
    }

    /**
     * Returns the group's record list, or null for an out-of-range position.
     */
    public Object getItem(int positon) {
        return getRecords(positon);
    }

    public int getPosition(Object item) {
        return indexOfGroup((ArrayList) item);
    }

    /**
     * Ignores convertView and inflates a new card on every call. n sums the bundle counts, so one
     * row is inflated per summary and a bundle with count 0 adds none.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ArrayList records = getRecords(position);
        ArrayList bundles = getSections(position);
        EditViewHolder holder;
        int n = 0;
        for (Object b : bundles) {
            n += ((ResultBundle) b).count;
        }
        holder = new EditViewHolder(this);
        convertView = inflater.inflate(R.layout.fragment_edit_details_item_header, parent, false);
        holder.date = (TextView) convertView.findViewById(R.id.date);
        holder.content = (ViewGroup) convertView.findViewById(R.id.content);
        for (int i = 0; i < n; i++) {
            View v = inflater.inflate(R.layout.fragment_reports_details_edit_item, null);
            holder.content.addView(v);
            holder.titles.add((TextView) v.findViewById(R.id.title));
            holder.clickTargets.add(v.findViewById(R.id.click_target));
        }

        // The card's date comes from the first record, which every group has.
        holder.date.setText(formatDate(((Symptom) records.get(0)).getDate()));
        int j = 0;
        for (Object b : bundles) {
            for (Object o : ((ResultBundle) b).items) {
                long rowId;
                SymptomSummary item = (SymptomSummary) o;
                // Stops filling if items outnumber the inflated rows; with count tracking items
                // they match.
                if (holder.titles.size() <= j) break;
                rowId = item.rowId;
                // Text depends on valueKind: kinds 1, 15 and 20 include formatAmount, and kind 1
                // with empty answer text leaves the answer out. Example: label L, kind 1, empty
                // answer gives "L - amount, caption"; kind 15 gives "L - answer, amount, caption";
                // any other kind gives "L - answer, caption".
                if (item.valueKind == 1 || item.valueKind == 15 || item.valueKind == 20)
                    if (item.valueKind == 1 && (item.answerText == null || item.answerText.length() <= 0)) {
                        ((TextView) holder.titles.get(j)).setText((new StringBuilder()).append(((ResultBundle) b).label).append(" - ").append(item.formatAmount()).append(", ").append(item.caption).toString());
                    } else {
                        ((TextView) holder.titles.get(j)).setText((new StringBuilder()).append(((ResultBundle) b).label).append(" - ").append(item.answerText).append(", ").append(item.formatAmount()).append(", ").append(item.caption).toString());
                    }
                else {
                    ((TextView) holder.titles.get(j)).setText((new StringBuilder()).append(((ResultBundle) b).label).append(" - ").append(item.answerText).append(", ").append(item.caption).toString());
                }
                ((View) holder.clickTargets.get(j)).setOnClickListener(new EditItemClickListener(this, records, rowId));
                // j runs across all bundles, so rows are filled in bundle order, then item order.
                j++;
            }
        }

        return convertView;
    }

    public boolean isEmpty() {
        return groups == null || groups.isEmpty();
    }

    public void remove(Object object) {
        removeGroup((ArrayList) object);
    }
}
