/*
 * Hosts the reports screen: a refreshable list whose header carries the date bounds, quick range
 * buttons, a list-type spinner and a restore-filter button, with view and edit toggle buttons
 * beside it. User actions arrive in small listener classes, which write startMillis, endMillis,
 * state or listState on this fragment and then call loadData or updateViewState. loadData cancels
 * the running task and starts a SummaryLoadTask or a DetailsLoadTask, and these later write their
 * results and bounds back into fields here. A Messenger registered with MainActivity lets messages
 * 9 and 11 to 13 trigger reloads, and onSaveInstanceState and onActivityCreated carry the mode,
 * bounds, data and filter across recreation.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;
import com.renrivex.antianxiety.ui.RefreshableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReportsFragment extends Fragment implements Handler.Callback, AdapterView.OnItemSelectedListener, ListRefreshListener {
    RefreshableListView reportsListView;
    SummaryAdapter statsAdapter;
    ReportsAdapter detailsAdapter;
    EditDetailsAdapter editAdapter;
    /**
     * Last summary sections set by SummaryLoadTask; saved as mStats when non-null.
     */
    ArrayList stats;
    /**
     * Last detail records, shared by detailsAdapter and editAdapter. Null until a load finishes or
     * a saved list is restored.
     */
    ArrayList details;
    private View viewButton;
    private View editButton;
    private View restoreFilterButton;
    /**
     * Last value passed to selectRange. Only 0, 1, 7 and 30 select a button; any other value
     * selects none.
     */
    private int range;
    private View listHeader;
    int state = 0;                  // 0 - view, 1 - edit
    int listState;                  // 0 - reports, 1 - summary
    /**
     * At most one task of each kind is kept, because each call to loadData cancels the previous
     * task of the kind it starts.
     */
    private SummaryLoadTask summaryTask;
    private DetailsLoadTask detailsTask;
    /**
     * Shared scratch calendar. selectRange and both date-set listeners overwrite it before they
     * read it, so its value between calls carries no meaning.
     */
    Calendar calendar;
    TextView startDateView;
    TextView endDateView;
    private TextView days30View;
    private TextView days7View;
    private TextView days1View;
    private Spinner typeSpinner;
    private TextView days0View;
    public DatePickerDialog endDatePicker;
    public DatePickerDialog startDatePicker;
    private View emptyView;
    /**
     * Bounds of the last finished summary load and details load, -1 until one finishes. The start
     * field holds the older day, because the tasks receive endMillis as their start.
     */
    long summaryStart = -1;
    long summaryEnd = -1;
    long detailsStart = -1;
    long detailsEnd = -1;

    /**
     * Local-midnight millis of the shown range. startMillis is the later day and endMillis the
     * earlier one; the date listeners keep endMillis <= startMillis, and loadData passes them to
     * the tasks in swapped order.
     */
    long startMillis = 0;
    long endMillis = 0;

    private TextView chooseTypeTitle;

    private View chooseTypeLayout;
    /**
     * Id of the selected details section, or -1 for none; it survives recreation through the
     * bundle.
     */
    private long filterId = -1;
    /**
     * Created in onActivityCreated, which runs before onResume hands it to MainActivity.
     */
    private Messenger messenger;
    
    private void showReportsHeader() {
        UiHelper.setupHeader(getActivity(), getView(), getString(R.string.reports_title_header), new InfoClickListener(this)
                , new ReportsNewsClickListener(this)
                , true, true, "", 3);
    }

    private void resetCalendarToNow() {
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    /**
     * The restore button appears only in view mode, on the details list, and with a filter id of 0
     * or more.
     */
    private void updateRestoreFilterVisibility() {
        if(filterId >= 0 && listState == 0 && state == 0) {
            restoreFilterButton.setVisibility(View.VISIBLE);
        } else {
            restoreFilterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Every call reloads data. View mode reloads the list chosen by listState, while edit mode
     * always reloads details into the edit adapter, whatever listState is. The adapters must exist
     * before this runs, so onActivityCreated creates them first.
     */
    final void updateViewState() {
        updateRestoreFilterVisibility();
        switch (state) {
            case 0:
                editButton.setSelected(false);
                viewButton.setSelected(true);
                chooseTypeTitle.setVisibility(View.VISIBLE);
                chooseTypeLayout.setVisibility(View.VISIBLE);

                // A listState other than 0 or 1 leaves the adapter and the data unchanged.
                switch (listState) {
                    case 0:
                        reportsListView.setAdapter(detailsAdapter);
                        loadData(listState);
                        break;

                    case 1:
                        reportsListView.setAdapter(statsAdapter);
                        loadData(listState);
                        break;

                }
                break;

            case 1:
                editButton.setSelected(true);
                viewButton.setSelected(false);
                chooseTypeTitle.setVisibility(View.GONE);
                chooseTypeLayout.setVisibility(View.GONE);
                reportsListView.setAdapter(editAdapter);
                // Passing 0 points at the details branch, which loadData takes for any call while
                // state is 1 anyway.
                loadData(0);
                break;

        }
    }

    /**
     * Called from each task constructor, so the empty view shows from the moment a load starts
     * until its result hides it.
     */
    final void showEmptyView() {
        if(emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the tasks when results arrive. Either view may still be null, and each is checked
     * before use.
     */
    final void hideEmptyViewAndRefresh() {
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if(reportsListView != null && reportsListView.isRefreshing()) {
            reportsListView.onRefreshComplete();
        }
    }

    /**
     * Rebuilds the day from year, month and date alone, so the result is local midnight: a
     * calendar at 15:42:10.500 gives 00:00:00.000 of the same day.
     */
    long calendarToStartMillis(Calendar calendar) {
        return new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).getTime().getTime();
    }

    /**
     * Stores the id, passes it to detailsAdapter and refreshes the restore button; -1 clears the
     * filter. No reload happens.
     */
    void applyFilterId(long filterId) {
        this.filterId = filterId;
        detailsAdapter.setSelectedId(filterId);
        updateRestoreFilterVisibility();
    }

    /**
     * All lookups run on the view passed in, which is the list header. Both pickers open on today;
     * the click listeners later cap them at the current moment.
     */
    private void initViews(View parentView) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        startDateView = (TextView)parentView.findViewById(R.id.start_date);
        startDatePicker = new DatePickerDialog(getActivity(), new StartDateSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        endDateView = (TextView)parentView.findViewById(R.id.end_date);
        endDatePicker = new DatePickerDialog(getActivity(), new EndDateSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        days30View = (TextView)parentView.findViewById(R.id.days_30);
        days7View = (TextView)parentView.findViewById(R.id.days_7);
        days1View = (TextView)parentView.findViewById(R.id.days_1);
        days0View = (TextView)parentView.findViewById(R.id.days_0);

        chooseTypeTitle = (TextView)parentView.findViewById(R.id.choose_type_title);
        chooseTypeLayout = parentView.findViewById(R.id.choose_type_layout);
        typeSpinner = (Spinner)parentView.findViewById(R.id.choose_type);

        // Starts with today as both bounds; no load is triggered here.
        selectRange(0);

        startDateView.setOnClickListener(new StartDatePickerClickListener(this));
        endDateView.setOnClickListener(new EndDatePickerClickListener(this));

        days30View.setOnClickListener(new Last30DaysClickListener(this));
        days7View.setOnClickListener(new Last7DaysClickListener(this));
        days1View.setOnClickListener(new Last1DayClickListener(this));
        days0View.setOnClickListener(new ResetClickListener(this));

        // Spinner positions follow the reports_types array, and onItemSelected uses the position
        // directly as listState, so entry 0 must be reports and entry 1 summary.
        ArrayAdapter typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getActivity().getResources().getStringArray(R.array.reports_types));
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(this);
    }

    void setDateText(TextView view, long timestamp) {
        view.setText(UiHelper.formatDate(timestamp, "."));
    }

    private void updateRangeButtons(int range) {
        days30View.setSelected(range == 30);
        days7View.setSelected(range == 7);
        days1View.setSelected(range == 1);
        days0View.setSelected(range == 0);
    }

    /**
     * Only updates the bounds, labels and buttons; callers call loadData themselves. Cases 0 and 1
     * cover a single day, while 7 and 30 set startMillis to today and endMillis that many days
     * earlier. For range 7 the tasks then cover midnight seven days ago through the last
     * millisecond of today, eight calendar days.
     */
    void selectRange(int range) {
        this.range = range;

        updateRangeButtons(this.range);

        switch (this.range) {
            case 0:
                resetCalendarToNow();
                startMillis = calendarToStartMillis(calendar);
                endMillis = calendarToStartMillis(calendar);
                setDateText(startDateView, startMillis);
                setDateText(endDateView, endMillis);
                break;

            case 1:
                resetCalendarToNow();
                // calendar.add rolls the month and the year over as needed, so the first of a
                // month steps back to the last day of the previous month.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                startMillis = calendarToStartMillis(calendar);
                endMillis = calendarToStartMillis(calendar);
                setDateText(startDateView, startMillis);
                setDateText(endDateView, endMillis);
                break;

            case 7:
                resetCalendarToNow();
                startMillis = calendarToStartMillis(calendar);
                setDateText(startDateView, startMillis);
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                endMillis = calendarToStartMillis(calendar);
                setDateText(endDateView, endMillis);
                break;

            case 30:
                resetCalendarToNow();
                startMillis = calendarToStartMillis(calendar);
                setDateText(startDateView, startMillis);
                calendar.add(Calendar.DAY_OF_MONTH, -30);
                endMillis = calendarToStartMillis(calendar);
                setDateText(endDateView, endMillis);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reports, container, false);

        reportsListView = (RefreshableListView)rootView.findViewById(R.id.reports_list_view);

        listHeader = inflater.inflate(R.layout.fragment_reports_list_header, null);
        // The header is added before any adapter is set, as older ListView releases require.
        reportsListView.addHeaderView(listHeader);
        reportsListView.setAdapter(new ArrayAdapter(getActivity(), R.id.age_spinner));
        reportsListView.setOnRefreshListener(this);

        restoreFilterButton = listHeader.findViewById(R.id.button_restore_filter);

        // Must follow the inflation of listHeader, since initViews finds the date views, range
        // buttons and spinner inside it.
        initViews(listHeader);

        viewButton = rootView.findViewById(R.id.button_view);
        editButton = rootView.findViewById(R.id.button_edit);
        ((View)viewButton.getParent()).bringToFront();

        emptyView = rootView.findViewById(R.id.empty_view);

        return rootView;
    }

    /**
     * Exceptions are swallowed. When isAdded() is false no message is sent, so the refresh
     * indicator is closed at once.
     */
    @Override
    public void onRefresh(RefreshableListView view) {
        try {
            // The indicator is left open on this path; showDetails, showStats and
            // hideEmptyViewAndRefresh end a running refresh.
            if(isAdded()) {
                ((MainActivity)getActivity()).sendMessage(Message.obtain(null, 14));
            } else if (reportsListView != null) {
                reportsListView.onRefreshComplete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The parameter chooses the list, but edit mode overrides it: only state 0 with listState 1
     * loads the summary, and every other combination loads details. The previous task of that kind
     * is cancelled and its adapters cleared before the new task starts, so old rows disappear at
     * once. Details loads also send message 10, carrying startMillis, to MainActivity. The tasks
     * receive (endMillis, startMillis) as (start, end).
     */
    public void loadData(int listState) {
        if(state == 0 && listState == 1) {
            if(summaryTask != null) {
                summaryTask.cancel(true);
            }
            if(statsAdapter != null) {
                statsAdapter.clear();
            }
            summaryTask = new SummaryLoadTask(this, getActivity(), endMillis, startMillis);
            summaryTask.execute(new Void[0]);
        } else {
            if(detailsTask != null) {
                detailsTask.cancel(true);
            }
            if(detailsAdapter != null) {
                detailsAdapter.clear();
            }
            if(editAdapter != null) {
                editAdapter.clear();
            }
            ((MainActivity)getActivity()).sendMessage(Message.obtain(null, 10, startMillis));
            detailsTask = new DetailsLoadTask(this, getActivity(), endMillis, startMillis);
            detailsTask.execute(new Void[0]);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showReportsHeader();
        // A bundle without mState is treated as a fresh start.
        if(savedInstanceState!=null && savedInstanceState.containsKey("mState")) {
            this.range = savedInstanceState.getInt("mRange");
            // selectRange runs first, so the fields and labels get today-based defaults before the
            // saved bounds override them.
            selectRange(this.range);
            state = savedInstanceState.getInt("mState");
            listState = savedInstanceState.getInt("mListState");
            detailsStart = savedInstanceState.getLong("dateStartDetails", -1);
            detailsEnd = savedInstanceState.getLong("dateEndDetails", -1);
            summaryStart = savedInstanceState.getLong("dateStartSummary", -1);
            summaryEnd = savedInstanceState.getLong("dateEndSummary", -1);

            // Saved bounds keep the older date as start, so it goes back into endMillis. If
            // nothing finished loading before saving, both bounds return as -1 and the range
            // chosen by selectRange stays.
            if(state == 0 && listState == 1) {
                if(summaryStart != -1) {
                    this.endMillis = summaryStart;
                    this.startMillis = summaryEnd;
                    setDateText(startDateView, summaryEnd);
                    setDateText(endDateView, summaryStart);
                }
                chooseTypeLayout.setVisibility(View.VISIBLE);
            } else if(detailsStart != -1) {
                this.endMillis = detailsStart;
                this.startMillis = detailsEnd;
                setDateText(startDateView, detailsEnd);
                setDateText(endDateView, detailsStart);
            }

            if(savedInstanceState.containsKey("mStats")) {
                stats = (ArrayList)savedInstanceState.getSerializable("mStats");
            }
            if(savedInstanceState.containsKey("mDetails")) {
                details = (ArrayList)savedInstanceState.getSerializable("mDetails");  
            }
            if (savedInstanceState.containsKey("filterId")) {
                this.filterId = savedInstanceState.getLong("filterId");
            }
            // The adapters are rebuilt around the restored details list. statsAdapter starts
            // without the restored stats and gets sections when a SummaryLoadTask finishes.
            statsAdapter = new SummaryAdapter(getActivity());
            detailsAdapter = new ReportsAdapter(getActivity(), details);
            detailsAdapter.setSelectedId(filterId);
            editAdapter = new EditDetailsAdapter(getActivity(), details);
            typeSpinner.setSelection(listState);
        } else {
            // Fresh start: the adapters are created first, because updateViewState installs them
            // and starts a load with the default listState of 0.
            this.statsAdapter = new SummaryAdapter(getActivity());
            this.detailsAdapter = new ReportsAdapter(getActivity(), details);
            this.editAdapter = new EditDetailsAdapter(getActivity(), details);
            state = 0;
            updateViewState();
        }

        viewButton.setOnClickListener(new ViewModeClickListener(this));
        editButton.setOnClickListener(new EditModeClickListener(this));


        // Handler(this) delivers messages to handleMessage on the main looper, the thread this
        // callback runs on.
        messenger = new Messenger(new Handler(this));

        // Set after both branches because each branch builds its own detailsAdapter.
        detailsAdapter.setListener(new DetailsFilterListener(this));
        updateRestoreFilterVisibility();
        restoreFilterButton.setOnClickListener(new ClearFilterClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The keys match those read in onActivityCreated, where the presence of mState marks a
        // bundle as restorable. The lists are stored only once they are loaded, and their elements
        // must be Serializable.
        bundle.putInt("mRange", range);
        bundle.putInt("mState", state);
        bundle.putInt("mListState", listState);
        bundle.putLong("dateStartDetails", detailsStart);
        bundle.putLong("dateEndDetails", detailsEnd);
        bundle.putLong("dateStartSummary", summaryStart);
        bundle.putLong("dateEndSummary", summaryEnd);
        bundle.putLong("filterId", filterId);

        if(details != null) {
            bundle.putSerializable("mDetails", details);
        }
        if(stats != null) {
            bundle.putSerializable("mStats", stats);
        }


        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        // Messages 9 and 11 to 13 reload the current list while the fragment is attached and
        // return true; every other message returns false. Exceptions from the reload are dropped.
        switch (message.what) {
            case 9:
            case 11:
            case 12:
            case 13:
                try {
                    if(isAdded()) {
                        loadData(listState);
                    }
                } catch (Exception e) {
                }
                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        ((MainActivity)getActivity()).registerOrQueueClient(messenger, true);
        // The messenger built in onActivityCreated is handed to MainActivity before super.onResume
        // runs.
        super.onResume();
    }

    @Override
    public void onPause() {
        ((MainActivity)getActivity()).registerClient(messenger);
        super.onPause();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The spinner position becomes listState directly, and updateViewState then reloads.
        this.listState = position;
        updateViewState();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
