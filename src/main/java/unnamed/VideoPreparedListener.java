/*
 * When the media player is prepared, hides VideoActivity's progress bar and clears its animation.
 * It then starts playback and registers the activity as the completion listener, so the activity
 * is called when playback ends.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.renrivex.antianxiety.VideoActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
	final VideoActivity activity;
	
	public VideoPreparedListener(VideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		VideoActivity.getProgressBar(activity).setVisibility(View.GONE);
		VideoActivity.getProgressBar(activity).clearAnimation();
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(activity);
	}
	
}
