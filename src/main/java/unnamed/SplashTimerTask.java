/*
 * On each run, calls SplashActivity.launchEnterActivity for the held activity, from the timer's
 * thread rather than the UI thread.
 */
package unnamed;

import com.renrivex.antianxiety.SplashActivity;

import java.util.TimerTask;

public class SplashTimerTask extends TimerTask
{
	final SplashActivity activity;
	
	public SplashTimerTask(SplashActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		SplashActivity.launchEnterActivity(activity);
	}
	
}
