package unnamed;

class TaskWorker extends WorkerCallable {

	TaskWorker(BackgroundTask task) {
		super();
		this.task = task;
	}

	final BackgroundTask task;
	
	@Override
	public Object call() {
        // Set first so postResultIfNotInvoked won't post a second result.
        task.taskInvoked.set(true);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return task.postResult(task.doInBackground(params));
	}
}
