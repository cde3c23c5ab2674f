/*
 * Caches a content row's views, looked up once in ContentListAdapter.getView and kept in the row's
 * tag. That getView fills contentLayout, titleView, thumbView and arrowView, and leaves
 * extraLayout and progressStar null.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivex.antianxiety.ui.ProgressStar;

public class ContentViewHolder {
    final ContentListAdapter adapter;

    protected ContentViewHolder(ContentListAdapter adapter) {
        this.adapter = adapter;
    }

    public RelativeLayout contentLayout;
    public TextView titleView;
    public ImageView thumbView;
    public ImageView arrowView;
    public RelativeLayout extraLayout;
    public ProgressStar progressStar;
}
