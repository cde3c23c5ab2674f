/*
 * On each timer run, switches to the activity's UI thread and starts a news update check there
 * through ExecuteNewsCheckRunnable.
 */
package unnamed;

import com.renrivex.antianxiety.MainActivity;

import java.util.TimerTask;

public class LoadNewsTimerTask extends TimerTask
{
	final MainActivity activity;
	
	public LoadNewsTimerTask(MainActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
    	activity.runOnUiThread(new ExecuteNewsCheckRunnable(this));
	}
	
}
