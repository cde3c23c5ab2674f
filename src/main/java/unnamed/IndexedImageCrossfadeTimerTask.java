/*
 * Runs the same two-step cycle as ImageCrossfadeTimerTask, but on the current tab image. Each step
 * posts a runnable carrying index, which picks the question or question2 transitions: post
 * fade-in, sleep 1000 ms, recheck the image, post fade-out, sleep 1000 ms.
 */
package unnamed;

import com.renrivex.antianxiety.MainActivity;

import java.util.TimerTask;

public class IndexedImageCrossfadeTimerTask extends TimerTask
{
	final MainActivity activity;
	/**
	 * Any value other than 0 or 1 makes both runnables do nothing, though the run still sleeps up
	 * to 2000 ms.
	 */
	private final int index;
	
	public IndexedImageCrossfadeTimerTask(MainActivity activity, int index)
	{
		super();
		
		this.activity = activity;
		this.index = index;
	}
	
	@Override
	public void run()
	{
		if (MainActivity.getCurrentTabImage(activity) != null)
		{
			MainActivity.getCurrentTabImage(activity).post(new IndexedFirstImageFadeRunnable(this, index));
			try
			{
				Thread.sleep(1000);
			}
				catch (InterruptedException e) { /*NOP*/ }
			
			if (MainActivity.getCurrentTabImage(activity) != null)
			{
				MainActivity.getCurrentTabImage(activity).post(new IndexedSecondImageFadeRunnable(this, index));
				try
				{
					Thread.sleep(1000);
				}
					catch (InterruptedException e) { /*NOP*/ }
			}
		}
	}
	
}
