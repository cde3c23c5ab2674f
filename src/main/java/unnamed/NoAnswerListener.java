/*
 * Records a no answer for the current group and moves straight on to the next group, skipping the
 * recommendations screen.
 */
package unnamed;

import android.view.View;

class NoAnswerListener implements View.OnClickListener {
    final AssessFragment fragment;

    NoAnswerListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.questionManager.saveAnswer(fragment.getActivity(), false);
        fragment.showState(fragment.questionManager.next());
    }
}
