/*
 * Opens the news screen from the header that showNotice sets up on question and recommendation
 * screens.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class AssessQuestionNewsListener implements View.OnClickListener {
    final AssessFragment fragment;

    AssessQuestionNewsListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) fragment.getActivity()).showFragment(new NewsFragment());
    }
}
