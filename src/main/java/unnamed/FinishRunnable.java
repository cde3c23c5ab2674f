package unnamed;

import com.renrivex.antianxiety.MainActivity;

/**
 * Runs on the UI thread and closes the current fragment through MainActivity.
 */
class FinishRunnable implements Runnable {

  final FinishTimerTask finishTimerTask;

  FinishRunnable(FinishTimerTask finishTimerTask) {
    this.finishTimerTask = finishTimerTask;
  }

  @Override
  public void run() {
    ((MainActivity)finishTimerTask.fragment.getActivity()).closeFragment();
  }
}
