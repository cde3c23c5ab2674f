/*
 * On click, looks the video up by its captured id and starts VideoActivity with it as the "video"
 * extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.renrivex.antianxiety.VideoActivity;

class VideoOpenClickListener implements View.OnClickListener {

    final private int videoId;
    final VideoAdapter adapter;

    VideoOpenClickListener(VideoAdapter adapter, int videoId) {
        this.adapter = adapter;
        this.videoId = videoId;
    }

    @Override
    public void onClick(View view) {
        // The id is resolved at click time, so whichever item currently has this id is sent.
        ResourceVideo video = adapter.findVideo(videoId);
        final Intent intent = new Intent(adapter.getContext(), VideoActivity.class);
        intent.putExtra("video", video);
        adapter.getContext().startActivity(intent);
    }
}
