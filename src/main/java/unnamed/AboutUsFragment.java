/*
 * Shows a static about page: the layout is inflated empty, and once the host activity exists the
 * header title is set and the about text resource is turned into styled text, list tags included,
 * through HtmlListTagHandler.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivex.antianxiety.EnterActivity;
import com.renrivex.antianxiety.R;

public class AboutUsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((EnterActivity)getActivity()).showTitledHeader(getString(R.string.about_us_title));
        TextView text = (TextView) getView().findViewById(R.id.text);
        HtmlListTagHandler listHandler = new HtmlListTagHandler();
        text.setText(listHandler.toSpanned(getString(R.string.about_us_text)));
    }
}
