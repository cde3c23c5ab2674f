/*
 * Runs the details query off the main thread and hands the resulting Symptom list to the fragment.
 * The constructor shows the fragment's empty view at once. doInBackground calls loadDetails, and
 * onResult passes the list to showDetails, which stores the bounds and the list on the fragment
 * and feeds both the view adapter and the edit adapter. onStop only raises the cancelled flag,
 * which showDetails checks before it touches fragment data.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Loads trace rows joined with their symptoms, newest first, skipping rows whose upload action is
 * 3. For example, startTime S and endTime T give S <= tr_symp_date <= T + 86,399,999.
 */
class DetailsLoadTask extends BackgroundTask {

    private long startTime;
    private long endTime;
    private Context context;
    /**
     * Raised by onStop and checked both before rows are read and before results are published.
     */
    private boolean cancelled = false;
    final ReportsFragment fragment;

    public DetailsLoadTask(ReportsFragment reportsFragment, Context context, long startTime, long endTime) {
        fragment = reportsFragment;
        this.context = context;
        this.endTime = endTime;
        this.startTime = startTime;
        fragment.showEmptyView();
    }

    protected ArrayList loadDetails(Void... params) {
        ArrayList symptoms = new ArrayList();

        // The int product 86,400,000 fits in an int and is widened only when it is added to the
        // long endTime.
        String timeClause = "tr_symp_date<=" + (endTime + (24 * 60 * 60 * 1000) - 1); // upper bound reaches the end of the last day
        String timeClause2 = "tr_symp_date>=" + startTime;

        Database helper = Database.getInstance(context.getApplicationContext());
        Cursor cursor = helper.queryJoin(
                "records_table", "symptoms_table",
                "tr_symp_id", "symp_id",
                new String[] { timeClause, timeClause2, "tr_record_upload_action!=3" },
                null, new String[] { "tr_symp_date DESC ", "tr_symp_id"});

        // Cancellation is checked only before the first row, so a task stopped later still reads
        // every row, and showDetails then discards them.
        if(cursor != null && cursor.moveToFirst() && !cancelled) {
            do {
                Symptom record = Symptom.fromTraceCursor(helper, cursor);
                if(record != null) {
                    symptoms.add(record);
                }
            } while(cursor.moveToNext());
        }
        // Closed on every path, including an empty cursor where moveToFirst fails.
        if(cursor != null) {
            cursor.close();
        }


        return symptoms;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadDetails((Void[])params);
    }

    @Override
    protected void onResult(Object result) {
        showDetails((ArrayList)result);
    }

    protected void showDetails(ArrayList symptoms) {
        // Ends a running pull-to-refresh even for a cancelled task, so the indicator doesn't stay
        // open.
        if(fragment.reportsListView != null && fragment.reportsListView.isRefreshing()) {
            fragment.reportsListView.onRefreshComplete();
        }
        if(!cancelled) {
            // The task's startTime is the older bound, so detailsStart gets the earlier day and
            // detailsEnd the later one; onActivityCreated swaps them back into endMillis and
            // startMillis on restore.
            fragment.detailsEnd = endTime;
            fragment.detailsStart = startTime;
            fragment.details = symptoms;
            fragment.detailsAdapter.setRecords(fragment.details);
            fragment.editAdapter.setRecords(fragment.details);
            fragment.hideEmptyViewAndRefresh();
        }
    }

    @Override
    protected void onStop() {
        cancelled = true;
    }
}
