/*
 * Lists videos, each with a thumbnail and a ProgressStar that shows its load state. getView binds
 * each row to a video id and keeps the id-to-view maps current, so the click listeners and the
 * progress receiver can reach the star of a shown video by id. Listeners capture the id rather
 * than the position and look the video up with findVideo when clicked. unregisterProgressReceiver
 * does nothing unless registerProgressReceiver has created a receiver first.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivex.antianxiety.R;
import com.renrivex.antianxiety.ui.ProgressStar;

import java.util.ArrayList;

public class VideoAdapter extends ContentListAdapter {
    /**
     * Each row is registered under the id of the video it shows, so a recycled row moves to its
     * new video.
     */
    SparseArray<ProgressStar> progressStars = new SparseArray<ProgressStar>();
    /**
     * Keyed the same way as progressStars and updated together with it in getView.
     */
    SparseArray<ImageView> thumbViews = new SparseArray<ImageView>();

    private VideoProgressReceiver updateReceiver;

    public VideoAdapter(Context context) {
        super(context, 0);
    }

    public void registerProgressReceiver(){
        // Listens for download progress broadcasts; the receiver is given this adapter so it can
        // reach the stars.
        final IntentFilter intentFilter = new IntentFilter("com.rosberry.antianxiety.api.download.progress");
        updateReceiver = new VideoProgressReceiver(VideoAdapter.this);
        getContext().registerReceiver(updateReceiver, intentFilter);
    }

    public void unregisterProgressReceiver(){
        if (updateReceiver != null)
            getContext().unregisterReceiver(updateReceiver);
    }

    /**
     * cancel chooses the message. videoId is passed on for the confirm listener to look up.
     */
    final void showDeleteDialog(boolean cancel, int videoId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(cancel ? R.string.dialog_video_cancel : R.string.dialog_video_delete)
                .setPositiveButton(android.R.string.ok, new VideoDeleteConfirmListener(VideoAdapter.this, videoId))
                .setNegativeButton(android.R.string.cancel, new VideoDeleteCancelListener(VideoAdapter.this));

        // Create the AlertDialog object and show it.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    ResourceVideo findVideo(int id) {
        // Linear scan over the superclass items, each of which must be a ResourceVideo or the cast
        // throws. Returns null when no item has the id.
        final ArrayList<ItemInfo> items = (ArrayList<ItemInfo>) getItems();
        for(ItemInfo item : items) {
            if(((ResourceVideo) item).getId() == id)
                return (ResourceVideo) item;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResourceVideo video = (ResourceVideo) getContent(position);
        ContentViewHolder holder;

        if (convertView == null) {
            holder = new ContentViewHolder(VideoAdapter.this);
            convertView = inflater.inflate(R.layout.adapter_item_video, parent, false);
            convertView.setTag(holder);

            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
            holder.progressStar = (ProgressStar) convertView.findViewById(R.id.arrow);
            holder.extraLayout = (RelativeLayout) convertView.findViewById(R.id.arrow_clicklistener);
        } else {
            holder = (ContentViewHolder) convertView.getTag();
        }

        // A recycled row no longer stands for the video it showed before.
        int registered = progressStars.indexOfValue(holder.progressStar);
        // indexOfValue matches the star by reference, and keyAt is read before removeAt because
        // removal shifts the indexes. Example: when a row that showed video 7 is rebound to video
        // 12, the entries under 7 leave both maps before 12 is added.
        if (registered >= 0) {
            thumbViews.remove(progressStars.keyAt(registered));
            progressStars.removeAt(registered);
        }
        progressStars.put(video.getId(), holder.progressStar);
        thumbViews.put(video.getId(), holder.thumbView);

        holder.titleView.setText("\"" + video.getName() + "\"");
        // With no thumbnail path, the placeholder shows on a transparent background. With a path,
        // the decoded file becomes the background under a second image, and a failed decode leaves
        // the background unchanged.
        if(video.getThumb() == null){
            holder.thumbView.setBackgroundColor(Color.TRANSPARENT);
            holder.thumbView.setImageResource(R.drawable.image_holder_video);
        }else {
            Bitmap b = BitmapFactory.decodeFile(video.getThumb());
            if(b != null)
                holder.thumbView.setBackgroundDrawable(new BitmapDrawable(b));
            holder.thumbView.setImageResource(R.drawable.image_holder_video2);
        }

        final int id = video.getId();
        holder.progressStar.setState(video.getState());

        // New listeners on each bind replace those of the previous video.
        holder.extraLayout.setOnClickListener(new VideoStateClickListener(VideoAdapter.this, id));
        holder.contentLayout.setOnClickListener(new VideoOpenClickListener(VideoAdapter.this, id));
        return convertView;
    }
}
