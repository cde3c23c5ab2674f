/*
 * Screen with two tabs of tracker items, symptoms as tab 0 and activities as tab 1, both shown in
 * one list view by swapping its adapter. On activity creation it registers as the host's account
 * listener and shows or hides an info strip depending on the host's pending data. It then starts
 * loader 0, a symptoms loader that reads both lists from the local database. When the load
 * finishes, both adapters get their items and the current tab is selected again. A messenger
 * handed to the host activity in onResume lets messages 3 to 9 restart that load.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

import java.util.ArrayList;

/**
 * Shows progress items
 */
public class ProgressTrackerFragment extends Fragment implements Handler.Callback, AccountChangeListener, LoaderManager.LoaderCallbacks {
	/**
	 * Index of the shown tab: 0 for symptoms, 1 for activities; it is saved under mCurrentState.
	 */
	private int currentTab = 0;
	private ArrayList symptoms;
	private ArrayList activities;
	private TrackerAdapter symptomsAdapter;
	private TrackerAdapter activitiesAdapter;
	private ListView listView;
	private View symptomsSwitcher;
	private View activitiesSwitcher;
	/**
	 * Pending data taken from the host activity; non-null means the info strip and the Next header
	 * are shown.
	 */
	private ItemInfo pendingItem;
	private Messenger messenger;
	
	private void hideInfo() {
		showTrackerHeader();
		// Both lookups need the inflated view, so this may only run after onCreateView.
		View info = getView().findViewById(R.id.info);
		View divider = getView().findViewById(R.id.divider_disappearingO_O);
		info.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}
	
	private void showInfo() {
		showTrackerHeaderWithNext();
		View info = getView().findViewById(R.id.info);
		View divider = getView().findViewById(R.id.divider_disappearingO_O);
		info.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		// Tapping the strip opens the tracker info dialog.
		info.setOnClickListener(new TrackerInfoListener(this));
	}

	private void showTrackerHeader() {
		UiHelper.setupHeader(getActivity(), getView(), getString(R.string.tracker_title),
				new TrackerInfoSeenListener(this),
				new TrackerNewsClickListener(this),
				true,
				true,
				"",
				2);
	}
	
	/**
	 * Header variant with a Next caption whose buttons send the host activity to tab 0, one of
	 * them first marking an update pending.
	 */
	private void showTrackerHeaderWithNext() {
		UiHelper.setupHeader(getActivity(), getView(), getString(R.string.tracker_title),
				new ShowTabClickListener(this),
				new ResetTabClickListener(this),
				false,
				false,
				getString(R.string.header_button_next),
				-1);
	}

	/**
	 * Puts the given tab's adapter into the list and marks the matching switcher selected; a
	 * position other than 0 or 1 only changes currentTab.
	 */
	void selectTab(int position) {
		int savedIndex = 0;
		int savedTop = 0;
		
		// Keep the scroll position only when the same tab is shown again
		if (currentTab == position) {
			savedIndex = listView.getFirstVisiblePosition();
			// getChildAt(0) is null when the list shows no rows, so the offset falls back to 0.
			View v = listView.getChildAt(0);
			savedTop = (v == null) ? 0 : v.getTop();
		}
		
		currentTab = position;
		
		switch (currentTab) {
		case 0:
			symptomsSwitcher.setSelected(true);
			activitiesSwitcher.setSelected(false);
			listView.setAdapter(symptomsAdapter);
			break;
		case 1:
			symptomsSwitcher.setSelected(false);
			activitiesSwitcher.setSelected(true);
			listView.setAdapter(activitiesAdapter);
			break;
		}
		
		// Switching to the other tab passes 0 and 0 and scrolls to the top; selecting the same tab
		// again, with item 12 at top -30, puts item 12 back at -30 after the adapter swap.
		if (savedIndex >= 0) {		
			listView.setSelectionFromTop(savedIndex, savedTop);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_progress_tracker, container, false);
		
		listView = (ListView)view.findViewById(R.id.list);
		View empty = view.findViewById(R.id.empty_view);
		
		activitiesSwitcher = view.findViewById(R.id.switcher_activities);
		// Both switchers call back into selectTab, with tab 1 here and tab 0 below.
		activitiesSwitcher.setOnClickListener(new ActivitiesSwitchListener(this));
		
		symptomsSwitcher = view.findViewById(R.id.switcher_symptoms);	
		symptomsSwitcher.setOnClickListener(new SymptomsSwitchListener(this));
		
		// The empty view shows while the list's adapter has no rows, including before any adapter
		// is set.
		listView.setEmptyView(empty);
		
		return view;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader;
		
		// Only id 0 has a loader; any other id yields null.
		switch (id) {
		case 0:
			loader = new SymptomsLoader(getActivity());
			break;
		default:
			loader = null;
		}
		
		return loader;
	}

	@Override
	public void onLoaderReset(Loader loader) {		
	}
	
	public void populateLists(Loader loader, Boolean result) {
		if (activities == null) {
			activities = new ArrayList();
		}
		
		if (symptoms == null) {
			symptoms = new ArrayList();
		}
		
		if (activitiesAdapter == null) {
			activitiesAdapter = new TrackerAdapter(getActivity(), activities);
		}
		
		if (symptomsAdapter == null) {
			symptomsAdapter = new TrackerAdapter(getActivity(), symptoms);
		}
		
		// Other loader types leave the adapters untouched.
		if (loader instanceof SymptomsLoader) {
			SymptomsLoader symptomsLoader = (SymptomsLoader)loader;
			
			activitiesAdapter.setItems(symptomsLoader.getActivities());
			symptomsAdapter.setItems(symptomsLoader.getSymptoms());
			
			// Selecting the same tab again keeps the scroll position across reloads.
			selectTab(currentTab);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		populateLists(loader, (Boolean)result);
	}

	@Override
	public void onAccountChanged(int accountId) {
		// isAdded guards against calls after the fragment has left its activity, when getActivity
		// may return null.
		if (isAdded()) {
			((MainActivity)getActivity()).setPendingData(null);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((MainActivity)getActivity()).setAccountChangeListener(this);
		// The host's pending data decides which header is shown and whether the info strip
		// appears.
		pendingItem = ((MainActivity)getActivity()).getPendingData();			
		
		if (pendingItem != null) {
			showInfo();
		}
		else {
			hideInfo();
		}
		
		// A fresh start builds the adapters over the current lists. On recreation only the saved
		// tab is restored here, and populateLists fills the adapters once the load finishes.
		if (savedInstanceState == null) {
			symptomsAdapter = new TrackerAdapter(getActivity(), symptoms);
			activitiesAdapter = new TrackerAdapter(getActivity(), activities);
		}
		else {
			if (savedInstanceState.containsKey("mCurrentState")) {
				selectTab(savedInstanceState.getInt("mCurrentState"));
			}
		}
		
		// Messages sent to this messenger run on the current thread's looper and reach
		// handleMessage.
		messenger = new Messenger(new Handler(this));
		
		// Destroying an existing loader 0 makes initLoader build a new SymptomsLoader instead of
		// reusing the old one with its already filled lists; forceLoad then starts loading at
		// once.
		if (getLoaderManager().getLoader(0) != null) {
			getLoaderManager().destroyLoader(0);
		}

		getLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onActivityCreated reads the tab back under the same key.
		outState.putInt("mCurrentState", currentTab);        
        
		if (symptoms != null) {
			outState.putSerializable("symptoms", symptoms);
		}
		
		if (activities != null) {
			outState.putSerializable("activities", activities);
		}
        
		super.onSaveInstanceState(outState);
	}

	/**
	 * Messages 3 to 9 reload the lists while the fragment is added, and any loader exception is
	 * swallowed. Other messages re-select the current tab and are reported as unhandled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		
		switch (msg.what) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:	
			try {
				if (isAdded()) {
					// Uses the same destroy-then-init sequence as onActivityCreated, so each
					// message triggers a fresh database read.
					if (getLoaderManager().getLoader(0) != null) {
						getLoaderManager().destroyLoader(0);
					}
					
					getLoaderManager().initLoader(0, null, this).forceLoad();
				}
			}
			catch (Exception e) {	
			}
			
			result = true;
			break;
		default:
			selectTab(currentTab);
			break;
		}
		
		return result;
	}
	
	/**
	 * Hands the messenger to the host activity on each resume; it exists by now because
	 * onActivityCreated runs before onResume.
	 */
	@Override
	public void onResume() {
		((MainActivity)getActivity()).registerOrQueueClient(messenger, true);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		((MainActivity)getActivity()).registerClient(messenger);
		
		super.onPause();
	}
}
