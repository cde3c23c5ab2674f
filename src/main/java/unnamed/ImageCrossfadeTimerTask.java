/*
 * Runs one crossfade cycle of the news indicator per timer run. It posts FirstImageFadeRunnable to
 * the indicator view, sleeps 1000 ms on the timer thread, rechecks the view, then posts
 * SecondImageFadeRunnable and sleeps again. This gives each transition its 1000 ms before the next
 * step.
 */
package unnamed;

import com.renrivex.antianxiety.MainActivity;

import java.util.TimerTask;

public class ImageCrossfadeTimerTask extends TimerTask
{
	final MainActivity activity;
	
	public ImageCrossfadeTimerTask(MainActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		if (MainActivity.getIndicatorImage(activity) != null)
		{
			MainActivity.getIndicatorImage(activity).post(new FirstImageFadeRunnable(this));
			try
			{
				Thread.sleep(1000);
			}
				catch (InterruptedException e) { /*NOP*/ }
			
			if (MainActivity.getIndicatorImage(activity) != null)
			{
				MainActivity.getIndicatorImage(activity).post(new SecondImageFadeRunnable(this));
				try
				{
					Thread.sleep(1000);
				}
					catch (InterruptedException e) { /*NOP*/ }
			}
		}
	}
	
}
