/*
 * Shows a pull-to-refresh news list inside MainActivity. Loader 0 reads the stored feed, and when
 * it finishes, displayNews starts loader 1 to fetch fresh news; each pull starts loader 1 again.
 * The NewsFeed is kept in a field, passed to every new NewsLoader and saved across recreation, so
 * a restored fragment shows the saved feed without starting a load.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;
import com.renrivex.antianxiety.ui.RefreshableListView;

public class NewsFragment extends Fragment implements ListRefreshListener, LoaderManager.LoaderCallbacks
{
    private RefreshableListView newsList;
    private NewsAdapter adapter;
    private NewsFeed newsFeed;
    
    private void setupHeader(View root){
        UiHelper.setupHeader(getActivity(),root,
                getString(R.string.articles_title),
                new MenuButtonListener(this),
                null,Boolean.valueOf(false),
                null,"",-1);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =   inflater.inflate(R.layout.fragment_news, container, false);
        this.newsList = ((RefreshableListView) view.findViewById(R.id.news_list));
        this.newsList.setEmptyView(view.findViewById(R.id.empty_view));
        this.newsList.setOnRefreshListener(this);
        // A cache color hint of 0 is transparent, so the list background shows through while
        // scrolling.
        this.newsList.setCacheColorHint(0);
        setupHeader(view.findViewById(R.id.header));
        return view;
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only ids 0 (stored feed) and 1 (refresh) are handled; any other id returns null.
        NewsLoader loader = null;
        switch (id) {
            case 0:
                loader = new NewsLoader(getActivity(), this.newsFeed, false);
                break;
            case 1:
                loader = new NewsLoader(getActivity(), this.newsFeed, true);
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.displayNews(loader, (NewsFeed)data);
    }

    public void displayNews(Loader loader,NewsFeed newsFeed) {
        // The adapter must already exist here; onActivityCreated creates it before any loader
        // starts.
        this.newsFeed = newsFeed;
        this.adapter.setNewsFeed(this.newsFeed);

        if (this.newsList != null && this.newsList.isRefreshing()) {
            this.newsList.onRefreshComplete();
        }
        // The offline toast shows for any result flagged offline, whether stored or refreshed.
        if (newsFeed.isOffline())
            UiHelper.showNoInternetToast(getActivity());

        // After the cached news are shown, fetch fresh ones
        if (!((NewsLoader)loader).isForceRefresh()) {
            // Results from loader 1 report isForceRefresh true and skip this branch, so the chain
            // stops after one fetch.
            getLoaderManager().initLoader(1,null,this).forceLoad();

        }
    }

    @Override
    public void onRefresh(RefreshableListView listView) {
        // restartLoader, as initLoader would hand back the last result at once: the refresh would
        // end before the fetch, with that result's offline toast.
        getLoaderManager().restartLoader(1, null, this).forceLoad();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.adapter = new NewsAdapter(getActivity(), null);
        ((MainActivity)getActivity()).setTabSelected(false);
        // On recreation the saved feed goes straight into the adapter and no loader starts, so
        // loader 1 then runs only after a pull.
        if (savedInstanceState != null && savedInstanceState.containsKey("NewsManager")) {
            this.newsFeed = (NewsFeed) savedInstanceState.getSerializable("NewsManager");
            this.adapter.setNewsFeed(this.newsFeed);
        } else {
            getLoaderManager().initLoader(0,null,this).forceLoad();
        }
        this.newsList.setAdapter(this.adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved until a load has finished, so a fragment recreated before then starts
        // loader 0 again.
        if (this.newsFeed != null) {
            outState.putSerializable("NewsManager", this.newsFeed);
        }
        super.onSaveInstanceState(outState);
    }
}
