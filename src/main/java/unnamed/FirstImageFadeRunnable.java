/*
 * First half of ImageCrossfadeTimerTask's cycle: sets MainActivity's news fade-in transition on
 * the indicator image and runs it over 1000 ms; skipped if the image is null.
 */
package unnamed;

import com.renrivex.antianxiety.MainActivity;

class FirstImageFadeRunnable implements Runnable
{
	final ImageCrossfadeTimerTask timerTask;
	
	FirstImageFadeRunnable(final ImageCrossfadeTimerTask timerTask)
	{
		this.timerTask = timerTask;
	}
	
	@Override
	public void run()
	{
		if (MainActivity.getIndicatorImage(timerTask.activity) != null)
		{
			MainActivity.getIndicatorImage(timerTask.activity).setImageDrawable(MainActivity.getNewsFadeIn(timerTask.activity));
			MainActivity.getNewsFadeIn(timerTask.activity).startTransition(1000);
		}
	}
	
}
