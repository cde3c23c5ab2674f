/*
 * Second half of IndexedImageCrossfadeTimerTask's cycle: sets the fade-out transition for the
 * index (question2 for 0, question for 1) and starts it over 1000 ms. Any other index, or a null
 * current tab image, leaves the view untouched.
 */
package unnamed;

import com.renrivex.antianxiety.MainActivity;

class IndexedSecondImageFadeRunnable implements Runnable
{
	final IndexedImageCrossfadeTimerTask timerTask;
	private final int index;
	
	IndexedSecondImageFadeRunnable(final IndexedImageCrossfadeTimerTask timerTask, final int index)
	{
		this.timerTask = timerTask;
		this.index = index;
	}
	
	@Override
	public void run()
	{
		if (MainActivity.getCurrentTabImage(timerTask.activity) != null)
		{
			switch (index)
			{
				case 0:
					MainActivity.getCurrentTabImage(timerTask.activity).setImageDrawable(MainActivity.getQuestion2FadeOut(timerTask.activity));
					MainActivity.getQuestion2FadeOut(timerTask.activity).startTransition(1000);
				break;
				
				case 1:
					MainActivity.getCurrentTabImage(timerTask.activity).setImageDrawable(MainActivity.getQuestionFadeOut(timerTask.activity));
					MainActivity.getQuestionFadeOut(timerTask.activity).startTransition(1000);
				break;
			}
		}
	}
	
}
