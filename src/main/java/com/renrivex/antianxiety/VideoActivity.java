/*
 * Plays a video full screen from a ResourceVideo passed in the intent and finishes when playback
 * completes. onPause saves the playback position, the saved state keeps it across recreation, and
 * onResume reloads the source each time and seeks back. A spinner image starts in onCreate, and
 * the prepared listener is built around this activity.
 */
package com.renrivex.antianxiety;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import unnamed.ResourceVideo;
import unnamed.UiHelper;
import unnamed.VideoPreparedListener;

public class VideoActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener {

	private VideoView videoView;
	private ImageView progressBar;
	/**
	 * -1 means no saved position; once onPause sets it, a resumed video seeks back, for example to
	 * 42000 ms after pausing at that point.
	 */
	private int seekPosition = -1;
	private ResourceVideo videoItem;

	public static ImageView getProgressBar(VideoActivity v) {
		return v.progressBar;
	}
	
	/**
	 * A loaded video plays from its local path, otherwise it streams: the title (360p) URI when
	 * isTablet returns 1, as VideoDownloadTask downloads, else the link.
	 */
	private void playVideo(VideoView view) {
		loadVideoFromIntent();
		if (videoItem.isLoaded()) {
			view.setVideoPath(videoItem.getPath());
		} else {
			switch (UiHelper.isTablet(this)) {
			case 1:
			view.setVideoURI(Uri.parse(videoItem.getTitle()));
			break;
			default:
			view.setVideoURI(Uri.parse(videoItem.getLink()));
			}
		}
	}
	
	private void loadVideoFromIntent() {
		// Read once; later calls keep the first item.
		if (this.videoItem == null && getIntent().hasExtra("video")) {
			videoItem = (ResourceVideo) getIntent().getSerializableExtra("video");
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		if (savedInstanceState != null && savedInstanceState.containsKey("seekTo"))
			seekPosition = savedInstanceState.getInt("seekTo");
		
		videoView = (VideoView) findViewById(R.id.video_view);
		
		Animation indeterminate = AnimationUtils.loadAnimation(this, R.anim.spinner);
	    // The spinner animation repeats 1000 times after its first run.
	    indeterminate.setRepeatCount(1000);
		progressBar = (ImageView) findViewById(R.id.progress_bar);
	    progressBar.startAnimation(indeterminate);
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
	}

	@Override
	protected void onPause() {
		// The position is read before stopPlayback, which releases the player.
		seekPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The source is set again on every resume, because onPause stopped playback.
		playVideo(videoView);
		videoView.setMediaController(new MediaController(this));		
		videoView.requestFocus();
		
		if (this.seekPosition >= 0)
			videoView.seekTo(seekPosition);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the value from the last onPause, or -1 if there was none.
		outState.putInt("seekTo", seekPosition);
		super.onSaveInstanceState(outState);
	}
}
