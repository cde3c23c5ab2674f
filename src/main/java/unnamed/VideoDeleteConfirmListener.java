/*
 * On confirm, asks DownloaderService to delete the video, then marks it not loaded and resets the
 * star of any row bound to its id, without waiting for the service. Both the cancel dialog and the
 * delete dialog confirm through this listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.renrivex.antianxiety.api.DownloaderService;
import com.renrivex.antianxiety.ui.ProgressStar;

class VideoDeleteConfirmListener implements DialogInterface.OnClickListener {

    final private int videoId;
    final VideoAdapter adapter;

    VideoDeleteConfirmListener(VideoAdapter adapter, int videoId) {
        this.adapter = adapter;

        this.videoId = videoId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResourceVideo video = adapter.findVideo(videoId);

        final Intent intent = new Intent(adapter.getContext(), DownloaderService.class);
        intent.setAction("com.rosberry.antianxiety.api.delete");
        intent.putExtra("video", video);
        adapter.getContext().startService(intent);

        video.setState(LoadState.NOT_LOADED);
        // A star is present only while a row is bound to this id, and checking indexOfKey first
        // avoids a null from get.
        if (adapter.progressStars.indexOfKey(videoId) >= 0) {
            ProgressStar ps = adapter.progressStars.get(videoId);
            ps.setLoadingProgress(0);
            ps.setState(LoadState.NOT_LOADED);
        }
    }
}
