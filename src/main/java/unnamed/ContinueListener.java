/*
 * Resumes the questionnaire from the position stored in preferences, and first creates a navigator
 * if the loader has not delivered one.
 */
package unnamed;

import android.view.View;

class ContinueListener implements View.OnClickListener {
    final AssessFragment fragment;

    ContinueListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.questionManager==null) {
            fragment.questionManager = new QuestionNavigator(fragment.getActivity());
        }
        // A stored -1 means the intro, so resuming starts at group 0; any other stored value, such
        // as 3, is used as the position directly.
        if (QuestionNavigator.loadLastPosition(fragment.getActivity())==-1) {
            fragment.questionManager.setPosition(0);
        } else {
            fragment.questionManager.setPosition(QuestionNavigator.loadLastPosition(fragment.getActivity()));
        }
        fragment.showState(fragment.questionManager.currentQuestion());
    }
}
