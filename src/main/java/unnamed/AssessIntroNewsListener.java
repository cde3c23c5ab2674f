/*
 * Opens the news screen from the header that showEnterHeader sets up on the intro.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class AssessIntroNewsListener implements View.OnClickListener {
    final AssessFragment fragment;

    AssessIntroNewsListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) fragment.getActivity()).showFragment(new NewsFragment());
    }
}
