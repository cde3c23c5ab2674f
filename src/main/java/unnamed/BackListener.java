/*
 * Steps the navigator back one group, stores the new position and shows the matching screen, which
 * may be the intro.
 */
package unnamed;

import android.view.View;

class BackListener implements View.OnClickListener {
    final AssessFragment fragment;

    BackListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GroupInfo info = fragment.questionManager.previous();
        fragment.questionManager.saveLastPosition(fragment.getActivity(), fragment.questionManager.getPosition());
        fragment.showState(info);
    }
}
