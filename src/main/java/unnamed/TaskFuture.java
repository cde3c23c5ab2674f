/*
 * Wraps a WorkerCallable in a FutureTask and, once it completes, reports the outcome to the owning
 * BackgroundTask through done().
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a task's worker and hands a run that ended without posting (cancelled before it started,
 * or failed) to postResultIfNotInvoked.
 */
class TaskFuture extends FutureTask {

	TaskFuture(BackgroundTask task, WorkerCallable worker) {
		super(worker);
		this.task = task;
	}

	final BackgroundTask task;

	@Override
	protected void done() {
		try {
			// get() does not block here, since done() runs only after the future has completed.
			task.postResultIfNotInvoked(get());
		} catch (InterruptedException e) {
			android.util.Log.w("BackgroundTask", e);
		} catch (ExecutionException e) {
			// A worker exception is rethrown unchecked with its cause, and nothing is posted.
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			task.postResultIfNotInvoked(null);
		}
	}
}
