/*
 * Started service that downloads and deletes videos. It keeps two parallel lists that pair each
 * queued video with its running VideoDownloadTask by index. A download intent adds a video and
 * starts its task unless one with the same id is already queued. A delete intent cancels any
 * running task, removes the stored file, resets the resources_video_table row and broadcasts an
 * id-only progress intent. Tasks report back through the static entry points. After each command
 * or removal, the service stops itself once no task is left.
 */
package com.renrivex.antianxiety.api;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import unnamed.Database;
import unnamed.ResourceVideo;
import unnamed.VideoDownloadTask;

public class DownloaderService extends Service {
	/**
	 * Parallel lists: the video at index i belongs to the task at index i, so every add or remove
	 * must touch both at the same index.
	 */
	public ArrayList videos;
	public ArrayList tasks;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onDestroy() {
		Log.i("TAG - DownloaderService", "onDestroy");
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both lists are created before any other step, because stopIfIdle and queueDownload lock
		// on tasks, and locking on null would throw.
		if (this.videos == null)  {
			this.videos = new ArrayList();
			this.tasks = new ArrayList();
		}
		Log.i("TAG - DownloaderService", "onStartCommand");
	    
	    // A null intent or a missing action skips straight to the idle check. Action names are
	    // matched ignoring case.
	    if (intent == null || intent.getAction() == null) {}
	    else if (intent.getAction().equalsIgnoreCase("com.rosberry.antianxiety.api.download")) {
	    	if (intent.hasExtra("video")) {
		    	ResourceVideo video = (ResourceVideo) intent.getSerializableExtra("video");
		    	queueDownload(video);
	    	}
	    }
	    else if (intent.getAction().equalsIgnoreCase("com.rosberry.antianxiety.api.delete")) {
	    	if (intent.hasExtra("video")) {
		    	ResourceVideo video = (ResourceVideo) intent.getSerializableExtra("video");
		    	deleteVideo(video);
	    	}
	    }
	    
	    stopIfIdle();
	    
	    return super.onStartCommand(intent, flags, startId);
	} 
	
 
	private void deleteVideo(ResourceVideo video) {
		// The index is looked up outside the lock, but both lists are changed together inside it.
		int index = indexOf(video);
		if (index >= 0) {
			synchronized (this.tasks) {
				this.videos.remove(index);
				VideoDownloadTask task = (VideoDownloadTask) this.tasks.get(index);
				this.tasks.remove(index);
				task.cancel(true);
			}
		}

		Database db = Database.getInstance(getApplicationContext());
		// The row is matched by resource_id. Column 5 of the first matching row is read as the
		// stored file path.
		String where = "resource_id==" + video.getId();
		
		Cursor cursor = db.queryWhere("resources_video_table", where);
		if (cursor != null && cursor.moveToFirst()) {
			String path = cursor.getString(5);
			File file = new File(path);
			if (file.exists() && file.isFile()) { 
				file.delete(); 
			}
		}
		if (cursor != null) cursor.close();

		// The path and status are reset even when no row or file was found.
		ContentValues values = new ContentValues();
		values.put("resource_video_path", "");
		values.put("resource_video_status", 0);
		db.update("resources_video_table", where, values);
		
		// Passing -1 leaves out the video_progress extra, so receivers get only video_id, which
		// marks the deletion.
		broadcastProgress(video.getId(), -1);
		
		stopIfIdle();
	}


	private void queueDownload(ResourceVideo video) {
		VideoDownloadTask task = null;
		
		synchronized (this.tasks) {
			// Duplicates are found by id, so a second download request for a video that is still
			// queued is ignored.
			if (indexOf(video) < 0) {
				videos.add(video); 
				task = new VideoDownloadTask(this, video);
				this.tasks.add(task);
				task.execute(new Void[0]);
			}
		}
	}


	private void cancelDownload(ResourceVideo video) {
		synchronized (this.tasks) {
			int index = indexOf(video);
			if (index >= 0) {
				// Any exception while removing or cancelling is swallowed, and the idle check
				// still runs afterwards.
				try {
					videos.remove(index);
					VideoDownloadTask task = (VideoDownloadTask) this.tasks.get(index);
					tasks.remove(index);
					task.cancel(true);
				}
				catch(Exception e) {}
			}
		}

		stopIfIdle();
	}
	
	
	/**
	 * Returns the first index whose id equals the video's id, or -1 when there is no match or the
	 * list is null.
	 */
	private int indexOf(ResourceVideo video) {
		if (this.videos != null) {
			for (int i = 0; i < this.videos.size(); i ++) {
				ResourceVideo v = (ResourceVideo) this.videos.get(i);
				if (v.getId() == video.getId()) return i;
			}
			return -1;
		}
		return -1;
	}
	
	
	private void broadcastProgress(int videoId, int progress) {
		final Intent progressIntent = new Intent("com.rosberry.antianxiety.api.download.progress");
		progressIntent.putExtra("video_id", videoId);
		// A negative progress leaves out the extra. For example, 42 sends video_progress 42, while
		// -1 sends only video_id.
		if (progress >= 0) progressIntent.putExtra("video_progress", progress);
		sendBroadcast(progressIntent);
	}
	
	
	private void stopIfIdle() {
		// Stops only when no task is left, so any queued task keeps the service alive.
		synchronized(this.tasks) {
			if (this.tasks == null || this.tasks.isEmpty()) {
				stopSelf();
			}
		}
	}


	// Entry points used by the download tasks
	public static void publishResourceProgress(DownloaderService service, int videoId, int progress) {
		service.broadcastProgress(videoId, progress);
	}


	/**
	 * A finished download goes through cancelDownload, which drops its entry from both lists,
	 * calls cancel(true) on the task and may stop the service.
	 */
	public static void finishDownload(DownloaderService service, ResourceVideo video) {
		service.cancelDownload(video);
	}
}
