/*
 * Applies download-progress broadcasts to a VideoAdapter: the matching video entry, its
 * ProgressStar and, on completion, its thumbnail. onReceive picks one of three paths by progress:
 * below 0 resets, 100 or more completes, and anything between marks the video as loading. Stars
 * and thumbnail views are looked up by video id in the adapter's maps and skipped when absent, so
 * off-screen videos change only in the model.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.renrivex.antianxiety.ui.ProgressStar;

class VideoProgressReceiver extends BroadcastReceiver {

	final VideoAdapter adapter;
	
	VideoProgressReceiver(VideoAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	private void resetVideo(int videoId) {
		ResourceVideo video = adapter.findVideo(videoId);
		if (video != null) loadVideoDetails(video);
		if (adapter.progressStars.indexOfKey(videoId) >= 0) {
			ProgressStar s = adapter.progressStars.get(videoId);
			s.setLoadingProgress(0);
			s.setState(LoadState.NOT_LOADED);
		}
	}
	
	/**
	 * Only the star keeps the percentage; the model entry just switches to loading.
	 */
	private void updateProgress(int videoId, int progress) {
		ResourceVideo video = adapter.findVideo(videoId);
		if (video != null) video.setState(LoadState.LOADING);
		
		if (adapter.progressStars.indexOfKey(videoId) >= 0) {
			ProgressStar s = adapter.progressStars.get(videoId);
			s.setLoadingProgress(progress);
			s.setState(LoadState.LOADING);
		}
	}

	/**
	 * Reads columns by position, so the table layout must keep id, title, description, link, state
	 * code, path and thumbnail at indexes 0 to 6. Nothing changes when the adapter has no context
	 * or no row matches.
	 */
	private void loadVideoDetails(ResourceVideo video) {
		String where = "resource_id"+ "=="+video.getId();
		Context context = adapter.getContext();
		if (context != null) {
			Database db = Database.getInstance(context.getApplicationContext());
			Cursor c = db.queryWhere("resources_video_table",where);

			if (c != null && c.moveToFirst()) {
				video.setId(c.getInt(0));
				video.setNumber(0);
				video.setTitle(c.getString(1));
				video.setLink(c.getString(3));

				video.setDescription(c.getString(2));

				video.setStateFromCode(c.getInt(4));
				video.setPath(c.getString(5));
				video.setThumb(c.getString(6));
			}
			if (c != null) c.close();
		}
	}

	
	private void completeVideo(int videoId) {
		ResourceVideo video = adapter.findVideo(videoId);
		// Reloaded first so the thumbnail path below comes from the database row.
		if (video != null) loadVideoDetails(video);
		if (adapter.progressStars.indexOfKey(videoId) >= 0) {
			ProgressStar s = adapter.progressStars.get(videoId);
			s.setLoadingProgress(100);
			s.setState(LoadState.LOADED);
		}

		if (video != null && video.getThumb() != null && adapter.thumbViews.indexOfKey(videoId) >= 0) {
			ImageView iv = adapter.thumbViews.get(videoId);
			// A file that fails to decode leaves the old image shown.
			Bitmap bitmap = BitmapFactory.decodeFile(video.getThumb());
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
				iv.invalidate();
			}
		}

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without video_id are ignored; a missing progress (the reset broadcast) reads as -1.
		if (intent.hasExtra("video_id")) {
			int videoId = intent.getIntExtra("video_id", -1);
			
			// Example: 42 shows 42 on a loading star, while 100 and 150 both complete the video.
			int progress = intent.getIntExtra("video_progress", -1);
			if (progress < 0) {
				resetVideo(videoId);
			} else if (progress >= 100) {
				completeVideo(videoId);
			} else {
				updateProgress(videoId,progress);
			}
		}
	}
}
