/*
 * Starts the questionnaire from the intro: a navigator is created if the loader has not delivered
 * one, then it moves one step forward and the resulting screen is shown.
 */
package unnamed;

import android.view.View;

class SubmitListener implements View.OnClickListener {
    final AssessFragment fragment;

    SubmitListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.questionManager==null) {
            fragment.questionManager = new QuestionNavigator(fragment.getActivity());
        }
        fragment.showState(fragment.questionManager.next());
    }
}
