/*
 * Handles the negative button of VideoAdapter's delete dialog by cancelling the dialog, which
 * leaves the video and its star unchanged.
 */
package unnamed;

import android.content.DialogInterface;

class VideoDeleteCancelListener implements DialogInterface.OnClickListener {

    final VideoAdapter adapter;

    VideoDeleteCancelListener(VideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
