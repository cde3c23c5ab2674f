/*
 * Caches one news row's views so NewsAdapter.getView can refill a recycled row without looking
 * them up again.
 */
package unnamed;

import android.widget.RelativeLayout;
import android.widget.TextView;

class NewsViewHolder {
    public RelativeLayout container;
    public TextView date;
    public TextView title;
    public TextView text;
    final NewsAdapter adapter;

    NewsViewHolder(NewsAdapter newsadapter) {
        adapter = newsadapter;
    }
}
