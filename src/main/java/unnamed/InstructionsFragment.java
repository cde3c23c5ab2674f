/*
 * Shows the instructions text and, in state 1, a list of pending updates that UpdatesLoader reads
 * from the local database. setState keeps the list, the empty text and the updates button in step
 * with state, which the back and updates buttons change. Updates are loaded when the activity is
 * created. They load again whenever UpdateReceiver, registered only while resumed, gets a
 * new-updates broadcast, and onActivityCreated also starts UpdaterService. The header is set up
 * differently for each of the three host activities.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivex.antianxiety.EnterActivity;
import com.renrivex.antianxiety.LoginActivity;
import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;
import com.renrivex.antianxiety.api.UpdaterService;

import java.util.ArrayList;

public class InstructionsFragment extends Fragment implements LoaderManager.LoaderCallbacks{

    private View updatesButton;
    private ListView updatesList;
    private TextView emptyText;
    private UpdateReceiver updateReceiver;
    /**
     * Shared with UpdateItemClickListener, which reads the tapped entry from it; null until the
     * first load finishes.
     */
    UpdatesAdapter adapter;
    /**
     * Read by BackButtonListener to choose between leaving the screen and returning to state 0,
     * and saved across recreation under "state".
     */
    int state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instructions, container, false);
        updatesList = (ListView) view.findViewById(R.id.updates_list);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        TextView instructionsText = (TextView)view.findViewById(R.id.instructions_text);
        instructionsText.setText(new HtmlListTagHandler().toSpanned(getString(R.string.instructions_text)));
        View buttonHome = view.findViewById(R.id.button_home);
        View buttonBooks = view.findViewById(R.id.button_books);
        View buttonCompany = view.findViewById(R.id.button_company);
        updatesButton = view.findViewById(R.id.button_updates);

        buttonHome.setOnClickListener(new HomeButtonListener(this));
        buttonBooks.setOnClickListener(new BooksButtonListener(this));
        buttonCompany.setOnClickListener(new CompanyButtonListener(this));
        updatesButton.setOnClickListener(new UpdatesButtonListener(this));

        return view;
    }


    /**
     * Destroys loader 0 when it exists so that initLoader builds a fresh UpdatesLoader instead of
     * reusing the old one; forceLoad then starts the query.
     */
    final void reloadUpdates(){

        if (getLoaderManager() != null) {
            if (getLoaderManager().getLoader(0) != null)
                getLoaderManager().destroyLoader(0);
            getLoaderManager().initLoader(0, null, this).forceLoad();
        }
    }



    private void showInfo(String text){
        UiHelper.setupHeader(getActivity(),getView(),
                text,new BackButtonListener(this),null,
                false,null,"",-1);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new UpdatesLoader(getActivity());
    }



    public void displayUpdates(Loader loader,ArrayList data){
        // Example: an empty result in state 1 shows the empty text, while the same result in state
        // 0 hides it.
        if ((data == null || data.isEmpty()) && state == 1)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);
        // The first result builds the adapter; later ones clear that adapter and refill it with
        // the new list.
        if (adapter == null) {
            adapter = new UpdatesAdapter(getActivity(), data);
        } else {
            adapter.clear();
            adapter.setUpdates(data);
        }
        if (this.updatesList != null) {
            this.updatesList.setAdapter(this.adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        displayUpdates(loader,(ArrayList<LogEntry>)data);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof EnterActivity)
            ((EnterActivity)getActivity()).showTitledHeader(getString(R.string.login_text_instructions));
        else if (getActivity() instanceof LoginActivity)
            ((LoginActivity)getActivity()).showTitledHeader(getString(R.string.login_text_instructions));
        else if (getActivity() instanceof  MainActivity)
            showInfo(getString(R.string.login_text_instructions));
        // A saved state wins over the "showupdates" argument, so recreation keeps the view last
        // shown; with neither, the screen opens in state 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("state"))
            setState(savedInstanceState.getInt("state"));
        else if (getArguments() != null && getArguments().containsKey("showupdates"))
            setState(1);
        else
            setState(0);
        // setState ran before any adapter existed, so in state 1 the empty text shows until
        // displayUpdates recomputes it from the result.
        reloadUpdates();

        Intent intent = new Intent(getActivity(), UpdaterService.class);
        getActivity().startService(intent);
        updatesList.setOnItemClickListener(new UpdateItemClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("state", this.state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.renrivex.antianxiety.new.updates");
        this.updateReceiver = new UpdateReceiver(this);
        // Registered on each resume and unregistered on pause, so broadcasts that arrive while
        // paused cause no reload.
        getActivity().registerReceiver(this.updateReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        if (this.updateReceiver != null) {
            getActivity().unregisterReceiver(this.updateReceiver);
        }
        super.onPause();
    }

    // State 0 shows the instructions, state 1 shows the updates list
    void setState(int state) {
        this.state = state;
        if ((this.updatesList.getAdapter() == null || this.updatesList.getCount() == 0) && this.state == 1)
            this.emptyText.setVisibility(View.VISIBLE);
        else
            this.emptyText.setVisibility(View.GONE);
        // Any non-zero state shows the list, but the updates button is selected only for exactly
        // 1.
        this.updatesList.setVisibility(this.state != 0 ? View.VISIBLE : View.GONE);
        this.updatesButton.setSelected(this.state == 1);
    }
}
