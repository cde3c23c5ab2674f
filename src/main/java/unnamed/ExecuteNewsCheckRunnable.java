/*
 * Starts a NewsUpdateCheckTask for the timer task's activity, passing that activity as both the
 * activity and the context.
 */
package unnamed;

class ExecuteNewsCheckRunnable implements Runnable
{
	final LoadNewsTimerTask timerTask;
	
	ExecuteNewsCheckRunnable(final LoadNewsTimerTask timerTask)
	{
		this.timerTask = timerTask;
	}
	
	@Override
	public void run()
	{
		new NewsUpdateCheckTask(timerTask.activity, timerTask.activity).execute();
	}
	
}
