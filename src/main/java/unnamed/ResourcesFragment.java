/*
 * Shows three tabs (video, chapters, articles) that share one ListView, switching the adapter with
 * tabIndex 0, 1 or 2. All three adapters receive the same mixed item list. That list comes from
 * ResourcesLoader running in the background, or from saved state when a non-empty list was stored.
 * Tab listeners set tabIndex and then call showSelectedList. While the fragment is resumed, a
 * downloads broadcast receiver restarts the loader, and the video adapter's progress receiver is
 * registered.
 */
package unnamed;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;

public class ResourcesFragment extends Fragment implements LoaderCallbacks {
  private ListView listView;
  private VideoAdapter videoAdapter;
  private ContentListAdapter chapterAdapter;
  private ContentListAdapter articleAdapter;
  /**
   * Holds ResourceVideo and ItemInfo entries together; the chapter and article adapters are built
   * with 1 and 2, the same numbers ResourcesLoader stamps on workbook and article items.
   */
  private ArrayList items;
  private View videoButton;
  private View chapterButton;
  private View articlesButton;
  private DownloadsReceiver downloadsReceiver;
	
  /*package*/ int tabIndex = 0;

  private void showResourcesHeader() {
    UiHelper.setupHeader(getActivity(), getView(), getString(R.string.resources_title), new InfoDialogClickListener(this), new OpenListClickListener(this), true, true, "", 4);
  }

  final void showSelectedList() {
    // A value outside 0..2 leaves the current adapter in place, but setTabSelected still clears
    // all three buttons.
    switch(tabIndex) {
      case 0:
        listView.setAdapter(videoAdapter);
        listView.forceLayout();
        break;
      case 1:
        listView.setAdapter(chapterAdapter);
        listView.forceLayout();
        break;
      case 2:
        listView.setAdapter(articleAdapter);
        listView.forceLayout();
        break;
      default:
        break;
    }
    setTabSelected(tabIndex);
  }

  final void restartLoader() {
    if (getLoaderManager() != null) {
      // The old loader with id 0 is destroyed so initLoader builds a fresh one instead of
      // returning a cached result.
      if (getLoaderManager().getLoader(0) != null) {
        getLoaderManager().destroyLoader(0);
      }
      // forceLoad is needed because ResourcesLoader does not override onStartLoading, so
      // initLoader alone would not start loading.
      getLoaderManager().initLoader(0, null, this).forceLoad();
    }
  }

  private void setTabSelected(int tabIndex) {
    videoButton.setSelected(tabIndex == 0);
    chapterButton.setSelected(tabIndex == 1);
    articlesButton.setSelected(tabIndex == 2);
  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.fragment_resources, container, false);

		listView = (ListView) viewRoot.findViewById(R.id.resources_list_view);
        // The empty view shows while the adapter has no rows, for example before the loader
        // returns.
        listView.setEmptyView(viewRoot.findViewById(R.id.empty_view));

    videoButton = viewRoot.findViewById(R.id.button_video);
    chapterButton = viewRoot.findViewById(R.id.button_chapter);
    articlesButton = viewRoot.findViewById(R.id.button_articles);
    videoButton.setOnClickListener(new VideoTabClickListener(this));
    chapterButton.setOnClickListener(new ChapterTabClickListener(this));
    articlesButton.setOnClickListener(new ArticlesTabClickListener(this));
		
		return viewRoot;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
	  return new ResourcesLoader(getActivity());
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		setResources(loader, (ArrayList) data);
	}

	/**
	 * The same list goes to every adapter, then showSelectedList refreshes the visible tab.
	 */
	public void setResources(Loader loader, ArrayList resources ) {
	  items = resources;
	  articleAdapter.setContents(items);
		chapterAdapter.setContents(items);
		videoAdapter.setContents(items);
	    showSelectedList();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        showResourcesHeader();

        // The adapters are created before restartLoader so that onLoadFinished always has adapters
        // to fill.
        items = new ArrayList();
        videoAdapter = new VideoAdapter(getActivity());
        chapterAdapter = new ContentListAdapter(getActivity(), 1);
        articleAdapter = new ContentListAdapter(getActivity(), 2);
		
        // "mContent" is saved only for a non-empty list, so an empty or missing list triggers a
        // new load, and tabIndex is restored only in the saved branch.
        if(savedInstanceState != null && savedInstanceState.containsKey("mContent")) {
          tabIndex = savedInstanceState.getInt("mListState");
          items = (ArrayList) savedInstanceState.getSerializable("mContent");
          
          videoAdapter.setContents(items);
          chapterAdapter.setContents(items);
          articleAdapter.setContents(items);
        } else {
          restartLoader();
        }
        
        showSelectedList();		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
        outState.putInt("mListState", tabIndex);
        // An empty list is left unsaved on purpose, so after recreation the data is loaded again.
        if (this.items != null && !this.items.isEmpty()) {
            outState.putSerializable("mContent", this.items);
        }
		
		super.onSaveInstanceState(outState);
	}

  @Override
  public void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause, so each resume pairs with one unregister.
    IntentFilter downloadsActionFilter = new IntentFilter("com.renrivex.antianxiety.new.downloads");
    downloadsReceiver = new DownloadsReceiver(this);
    getActivity().registerReceiver(downloadsReceiver, downloadsActionFilter);

    if (videoAdapter != null) {
      videoAdapter.registerProgressReceiver();
    }
  }

  @Override
  public void onPause() {
    if (downloadsReceiver != null) {
      getActivity().unregisterReceiver(downloadsReceiver);
    }
    if (videoAdapter != null) {
      videoAdapter.unregisterProgressReceiver();
    }
    super.onPause();
  }
}
