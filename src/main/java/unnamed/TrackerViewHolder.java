/*
 * Caches the views of one tracker row for TrackerAdapter, which stores it as the row's tag and
 * reuses it when the row is recycled.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class TrackerViewHolder {

    final TrackerAdapter adapter;

    public View content;
    public TextView title;
    public View leftButton;
    public ImageView rightButton;

    TrackerViewHolder(TrackerAdapter adapter) {
        this.adapter = adapter;
    }

}
