/*
 * First half of IndexedImageCrossfadeTimerTask's cycle, posted to the current tab image. It sets
 * on that image the fade-in transition chosen by index and starts it over 1000 ms. It does nothing
 * when MainActivity gives no current tab image.
 */
package unnamed;

import com.renrivex.antianxiety.MainActivity;

class IndexedFirstImageFadeRunnable implements Runnable
{
	final IndexedImageCrossfadeTimerTask timerTask;
	/**
	 * Fixed when the timer task creates this runnable; the same value goes to the matching
	 * fade-out runnable.
	 */
	private final int index;
	
	IndexedFirstImageFadeRunnable(final IndexedImageCrossfadeTimerTask timerTask, final int index)
	{
		this.timerTask = timerTask;
		this.index = index;
	}
	
	@Override
	public void run()
	{
		if (MainActivity.getCurrentTabImage(timerTask.activity) != null)
		{
			// Index 0 uses the question2 fade-in and 1 the question fade-in; any other index does
			// nothing.
			switch (index)
			{
				case 0:
					MainActivity.getCurrentTabImage(timerTask.activity).setImageDrawable(MainActivity.getQuestion2FadeIn(timerTask.activity));
					MainActivity.getQuestion2FadeIn(timerTask.activity).startTransition(1000);
				break;
				
				case 1:
					MainActivity.getCurrentTabImage(timerTask.activity).setImageDrawable(MainActivity.getQuestionFadeIn(timerTask.activity));
					MainActivity.getQuestionFadeIn(timerTask.activity).startTransition(1000);
				break;
			}
		}
	}
	
}
