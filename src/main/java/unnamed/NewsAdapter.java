/*
 * Shows NewsArticle objects as rows with date, title and preview text, and opens the tapped
 * article. The adapter keeps the list it is given by reference, so add, remove and clear change
 * the caller's list, and setNewsFeed swaps in the feed's article list. getView reuses recycled
 * rows through a NewsViewHolder stored as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivex.antianxiety.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NewsAdapter extends ArrayAdapter {
    Context context;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    /**
     * May be null: getCount and isEmpty then report an empty list.
     */
    private ArrayList items;

    /**
     * Reuses one Calendar; dates read as "dd/MM/yyyy" in the default time zone.
     */
    private CharSequence formatDate(long time) {
        calendar.setTimeInMillis(time);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * No bounds check, so a position outside items throws IndexOutOfBoundsException.
     */
    public NewsArticle getNewsItem(int position) {
        return (NewsArticle) items.get(position);
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItem(NewsArticle item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * The base class gets only the row layout id; items is stored as given.
     */
    public NewsAdapter(Context context, ArrayList items) {
        super(context, R.layout.adapter_item_news);
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.calendar = Calendar.getInstance();
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    }

    private NewsFeed newsFeed;

    /**
     * The feed's article list becomes the adapter's list and the view is refreshed.
     */
    public void setNewsFeed(NewsFeed newsFeed) {
        this.newsFeed = newsFeed;
        setItems(this.newsFeed.getArticles());
    }

    public void add(Object object) {
        addItem((NewsArticle) object);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return getNewsItem(position);
    }

    /**
     * ArrayList.indexOf uses equals, so -1 means no equal article is present.
     */
    public int indexOfItem(NewsArticle item) {
        return items.indexOf(item);
    }

    public int getPosition(Object item) {
        return indexOfItem((NewsArticle) item);
    }

    /**
     * Removes only the first equal article, then refreshes.
     */
    public void removeItem(NewsArticle item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list itself, so the caller's list ends up empty too.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder nViewHolder;
        NewsArticle item = getNewsItem(position);
        // A new row stores its holder as tag and looks up its views once; a recycled row takes
        // them from the tag.
        if (convertView == null) {
            nViewHolder = new NewsViewHolder(this);
            convertView = inflater.inflate(R.layout.adapter_item_news, parent, false);
            convertView.setTag(nViewHolder);
            nViewHolder.container = (RelativeLayout) convertView.findViewById(R.id.content);
            nViewHolder.date = (TextView) convertView.findViewById(R.id.date);
            nViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            nViewHolder.text = (TextView) convertView.findViewById(R.id.text);
        } else {
            nViewHolder = (NewsViewHolder) convertView.getTag();
        }

        // The selected state follows isNew(), so the layout can style the two cases
        // differently.
        nViewHolder.container.setSelected(item.isNew());
        nViewHolder.text.setText(item.getPreview());
        nViewHolder.title.setText(item.getTitle());
        nViewHolder.date.setText(formatDate(item.getPublishedTime()));
        // A fresh listener on each bind keeps a recycled row pointing at the article it now shows.
        nViewHolder.container.setOnClickListener(new NewsItemClickListener(this, item));
        return convertView;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public void remove(Object object) {
        removeItem((NewsArticle) object);
    }

}
