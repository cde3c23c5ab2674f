/*
 * Acts on a click on a row's star area according to the video's load state. A not-loaded video is
 * sent to DownloaderService for download, a loading video gets the cancel dialog, and a loaded one
 * gets the delete dialog. Both dialogs confirm through VideoDeleteConfirmListener.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.renrivex.antianxiety.api.DownloaderService;
import com.renrivex.antianxiety.ui.ProgressStar;

class VideoStateClickListener implements View.OnClickListener {

    final private int videoId;
    final VideoAdapter adapter;

    VideoStateClickListener(VideoAdapter adapter, int videoId) {
        this.adapter = adapter;
        this.videoId = videoId;
    }

    @Override
    public void onClick(View view) {
        ResourceVideo video = adapter.findVideo(videoId);
        // The state is read from the adapter's current item, so it reflects changes made by
        // earlier clicks and by the confirm listener.
        switch (video.getState()) {
            case NOT_LOADED:
                final Intent intent = new Intent(adapter.getContext(), DownloaderService.class);
                intent.setAction("com.rosberry.antianxiety.api.download");
                intent.putExtra("video", video);
                adapter.getContext().startService(intent);

                // State and star are updated at once, before the service reports progress. A star
                // exists only for ids that a shown row is bound to.
                video.setState(LoadState.LOADING);
                if (adapter.progressStars.indexOfKey(videoId) >= 0) {
                    ProgressStar ps = adapter.progressStars.get(videoId);
                    ps.setLoadingProgress(0);
                    ps.setState(LoadState.LOADING);
                }
                break;

            case LOADING:
                // true picks the cancel message; confirming sends the same delete request as for a
                // loaded video.
                adapter.showDeleteDialog(true, videoId);
                break;

            case LOADED:
                adapter.showDeleteDialog(false, videoId);
                break;
        }
    }

}
