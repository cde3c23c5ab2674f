package unnamed;

import android.support.v4.app.FragmentActivity;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. It skips the close when the activity is gone or finishing, and
 * otherwise posts it to the UI thread.
 */
class FinishTimerTask extends TimerTask {

  final ArticleFragment fragment;

  FinishTimerTask(ArticleFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.firstCopyright) {
      FragmentActivity activity = fragment.getActivity();
      if (activity == null || activity.isFinishing()) {
        return;
      }
      activity.runOnUiThread(new FinishRunnable(this));
    }
  }
}
