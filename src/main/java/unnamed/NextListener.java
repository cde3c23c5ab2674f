/*
 * Leaves the recommendations screen by moving the navigator one group forward and showing whatever
 * screen that position calls for.
 */
package unnamed;

import android.view.View;

class NextListener implements View.OnClickListener {
    final AssessFragment fragment;

    NextListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showState(fragment.questionManager.next());
    }
}
