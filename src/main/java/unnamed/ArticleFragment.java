package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

import java.io.IOException;
import java.util.Timer;

public class ArticleFragment extends Fragment {

	private ItemInfo item;
	private WebView webView;
	private Timer finishTimer;
	boolean firstCopyright = false;

  private void showCopyrightDialog() {
    markCopyrightShown();
    ItemInfo item = new ItemInfo();
    item.setName("Copyright");
    item.setTitle("Copyright");
    item.setNumber(1);
    ArticleFragment fragment = new ArticleFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("content", item);
    // This flag makes the new fragment start its five-second auto-close timer.
    bundle.putSerializable("firstcopyright", true);
    fragment.setArguments(bundle);
    ((MainActivity)getActivity()).showFragment(fragment);  
  }

  private void markCopyrightShown() {
    PreferenceStore store = new PreferenceStore(getActivity());
    store.putBoolean("Copyright", true);
  }

  private void showResourceInfo() {
    // Number 1 selects the book title; any other number selects the article title.
    String title = item.getNumber() == 1 ? getString(R.string.resources_title_book) : getString(R.string.resources_title_article);
    UiHelper.setupHeader(getActivity(), getView(), title, new CloseClickListener(this), new OpenNewsClickListener(this), false, true, "", -1);
  }
	
  private void showQuestionInfo() {
    String title = item.getNumber() == 1 ? getString(R.string.resources_title_book) : getString(R.string.resources_title_article);
    // In question mode, one button closes the page and the "next" button marks an update pending
    // before closing.
    UiHelper.setupHeader(getActivity(), getView(), title,  new FinishClickListener(this), new ConfirmClickListener(this), false, false, getString(R.string.header_button_next), -1);
  }

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.fragment_res_article, container, false);

    webView = (WebView) viewRoot.findViewById(R.id.content);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);
    // setDisplayZoomControls exists only from API 11; turning it off hides the on-screen zoom
    // buttons while pinch zoom keeps working.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    	webView.getSettings().setDisplayZoomControls(false);
    }
		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Arguments are checked before saved state, and a retained item is kept as it is.
        if (item == null) {
          if (getArguments() != null && getArguments().containsKey("content")) {             
            item = (ItemInfo) getArguments().getSerializable("content");
          } else if (savedInstanceState != null && savedInstanceState.containsKey("content")) {
            item = (ItemInfo) savedInstanceState.getSerializable("content");
          } else {
            ((MainActivity) getActivity()).closeFragment();
          }
        }

        if (item.getName().startsWith("http://")) {
          Intent intent =new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(item.getName()));
          startActivity(intent);
          ((MainActivity) getActivity()).closeFragment();
        } else {
          AssetCache cache = new AssetCache(getActivity());
          try {
            // Throws IOException when the description cannot be turned into a loadable page.
            String url = cache.getHtmlUrl(item.getDescription());
            webView.loadUrl(url);
            // A transparent background lets the layout behind the WebView show through the page.
            webView.setBackgroundColor(Color.TRANSPARENT);
          } catch (IOException e) {
            e.printStackTrace();
            // The page cannot be shown: say so and go back instead of leaving a blank page.
            Toast.makeText(getActivity(), R.string.resources_page_error, Toast.LENGTH_LONG).show();
            ((MainActivity) getActivity()).closeFragment();
            return;
          }
        }

        // Only the presence of the "question" key matters; its value is never read.
        if (getArguments() != null && getArguments().containsKey("question")) {
          showQuestionInfo();
        } else {
          showResourceInfo();
        }

        if (item.getNumber() == 1) {
          if (item.getDescription().equals("Copyright")) {
            markCopyrightShown();
          } else {
            PreferenceStore store = new PreferenceStore(getActivity());
            if (!store.getBoolean("Copyright", false)) {
              showCopyrightDialog();
	 		    }
          }
        }

        // If started from copyright
        if (getArguments() != null && getArguments().containsKey("firstcopyright")) {
        	firstCopyright = true;
            finishTimer = new Timer();
            // FinishTimerTask runs after 5000 ms on the Timer's own thread and posts the close
            // back to the UI thread.
            finishTimer.schedule(new FinishTimerTask(this), 5000);
        }
		
	}

	@Override
	public void onDestroy() {
		// Ends the timer's thread; a page shown again schedules a new one.
		if (finishTimer != null) {
			finishTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the item lets a recreated fragment that has no arguments restore it in
		// onActivityCreated.
		outState.putSerializable("content", item);
		super.onSaveInstanceState(outState);
	}

}
