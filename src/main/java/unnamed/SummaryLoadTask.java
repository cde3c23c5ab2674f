/*
 * Builds per-symptom statistics for the fragment's date range off the main thread. loadStats reads
 * the matching records ordered by symptom id, addRecordToStats groups consecutive rows into
 * ReportInfo sections, and accumulateSymptom folds each row into a Measurements entry keyed by
 * answer text. onResult passes the sections to showStats, which stores them and the bounds on the
 * fragment. onStop raises cancelled, which stops the row loop and makes loadStats return null.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

class SummaryLoadTask extends BackgroundTask {

    private long startTime;
    private long endTime;
    private Context context;
    private boolean cancelled = false;
    final ReportsFragment fragment;

    public SummaryLoadTask(ReportsFragment reportsFragment, Context context, long startTime, long endTime) {
        fragment = reportsFragment;
        this.context = context;
        this.endTime = endTime;
        this.startTime = startTime;
        fragment.showEmptyView();
    }

    /**
     * Finds the Measurements whose name equals answerText by linear search. When none matches it
     * creates one, seeded with avg = amount; valueKind then decides how the row is folded in.
     */
    private void accumulateSymptom(SymptomSummary el, ArrayList<Measurements> measurements) {
        Measurements measure = null;

        for (Measurements current : measurements) {
            if (current.getName().equals(el.answerText)) {
                measure = current;
                break;
            }
        }

        if (measure == null) {
            measure = new Measurements();
            measure.setName(el.answerText);
            measure.setAvg(el.amount);
            measurements.add(measure);
        }

        switch (el.valueKind) {
            case 0:
                // Kind 0 only counts rows, in value.
                measure.setValue(measure.getValue() + 1.0);
                break;

            case 1:
                // Kind 1: setMax receives the running mean total/count, setAvg the smaller of its
                // current value and amount, and setMin the larger of its current value and amount.
                // Amounts 4 then 2 give max 4 then 3, and avg 4 then 2. incrementCount runs before
                // the division. Other kinds add nothing beyond creating the entry.
                measure.incrementCount();
                measure.setTotal(measure.getTotal() + el.amount);
                measure.setMax(measure.getTotal() / measure.getCount());
                measure.setAvg(measure.getAvg() > el.amount ? el.amount : measure.getAvg());
                measure.setMin(measure.getMin() < el.amount ? el.amount : measure.getMin());
                break;
        }
    }

    private void addRecordToStats(Database helper, Cursor cursor, ArrayList sections) {
        Symptom record = Symptom.fromRecordCursor(helper, cursor);
        // A row whose record or summary can't be built is skipped and adds no section.
        if (record != null) {
            SymptomSummary el = Symptom.buildSummary(record);
            ReportInfo section;
            boolean sectionInitialized = false;

            if (el != null) {
                // Only the last section is compared, so rows with one symptom id share a section
                // only when they arrive one after another, which the tr_symp_id ordering in
                // loadStats produces.
                if (!sections.isEmpty() && ((ReportInfo) sections.get(sections.size() - 1)).getReportId() == record.getSymptomId()) {
                    section = (ReportInfo) sections.get(sections.size() - 1);
                    sectionInitialized = true;
                } else {
                    sections.add(section = new ReportInfo());
                    section.setReportId(record.getSymptomId());
                    section.setArchived(record.isActive());
                    section.setTitle(record.getName());
                    section.setFlag(record.isLinked());
                    section.setSummary(el.unit);
                }

                ArrayList<Measurements> measurements;
                // A new section gets a fresh list, and an existing section keeps adding to its own
                // list.
                if (!sectionInitialized) {
                    section.setItems(measurements = new ArrayList());
                } else {
                    measurements = section.getItems();
                }

                accumulateSymptom(el, measurements);
            }
        }
    }

    protected ArrayList loadStats(Void... params) {
        ArrayList sections = new ArrayList();

        // Same day-end arithmetic as the details query: startTime is midnight of the older day,
        // and endTime + 86,399,999 is the last millisecond of the later day.
        String timeClause = "tr_symp_date<=" + (endTime + (24 * 60 * 60 * 1000) - 1); // upper bound reaches the end of the last day
        String timeClause2 = "tr_symp_date>=" + startTime;

        Database helper = Database.getInstance(context.getApplicationContext());

        String strQuery = timeClause + " AND "+timeClause2+" AND tr_record_upload_action!=3";
        Cursor cursor = helper.query("records_table", null, strQuery,null ,null,null, "tr_symp_id ASC, tr_symp_p1");

        // cancelled is checked before the first row and after each row, so a stop ends the read
        // early.
        if (cursor != null && cursor.moveToFirst() && !cancelled) {
            do {
                addRecordToStats(helper, cursor, sections);
            } while (cursor.moveToNext() && !cancelled);

        }
        if (cursor != null) {
            cursor.close();
        }

        // A cancelled task returns null, which showStats skips.
        return !cancelled ? sections : null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadStats((Void[])params);
    }

    @Override
    protected void onResult(Object result) {
        showStats((ArrayList)result);
    }

    protected void showStats(ArrayList items) {
        // Any exception raised while updating the fragment is dropped.
        try {
            // The refresh indicator and the empty view are handled even when the task is
            // cancelled; only the bounds and the sections are held back.
            if(fragment.reportsListView != null && fragment.reportsListView.isRefreshing()) {
                fragment.reportsListView.onRefreshComplete();
            }
            if(!cancelled) {
                fragment.summaryEnd = endTime;
                fragment.summaryStart = startTime;

                // With null items, the fragment's previous stats field stays as it was.
                if (items != null) {
                    fragment.stats = items;
                    fragment.statsAdapter.setSections(fragment.stats);
                }
            }
            fragment.hideEmptyViewAndRefresh();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        cancelled = true;
    }
}
