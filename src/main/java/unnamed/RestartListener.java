/*
 * Goes from the end screen back to the intro, storing -1 so Continue stays hidden and the
 * navigator sits before the first group.
 */
package unnamed;

import android.view.View;

class RestartListener implements View.OnClickListener {
    final AssessFragment fragment;

    RestartListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.questionManager.saveLastPosition(fragment.getActivity(),-1);
        fragment.questionManager.setPosition(-1);
        fragment.showEnterQuestions();
    }
}
