/*
 * Records a yes answer and shows the recommendations for the same group without moving on; Next
 * moves on afterwards.
 */
package unnamed;

import android.view.View;

class YesAnswerListener implements View.OnClickListener {
    final AssessFragment fragment;

    YesAnswerListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.questionManager.saveAnswer(fragment.getActivity(), true);
        fragment.showAnswers(fragment.questionManager.currentQuestion());
    }
}
