/*
 * Backs a list of content rows limited to one item number, contentType, fixed at construction:
 * setContents and add drop any ItemInfo whose number differs. The adapter keeps its own ArrayList
 * behind the overridden list operations and notifies after each change. getView reuses rows
 * through ContentViewHolder, quotes the name and picks a thumbnail by contentType. Each row gets a
 * ContentItemClickListener, which also branches on contentType.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;

public class ContentListAdapter extends ArrayAdapter {
	private ArrayList items;
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * The item number this adapter accepts; ContentItemClickListener reads it to choose between
	 * playing a video and opening an article.
	 */
	int contentType;
	
	public ContentListAdapter(Context context, int type) {
		super(context, R.layout.adapter_item_content);
		
		init(context, type);
	}
	
	private void init(Context context, int type) {
		this.context = context;
		items = new ArrayList();
		contentType = type;
		
		inflater = (LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
	
	protected ArrayList getItems() {
		return items;
	}
	
	public ItemInfo getContent(int position) {
		return (ItemInfo) items.get(position);
	}
	
	/**
	 * E.g. with contentType 1, items numbered 0, 1, 1, 2 leave only the two numbered 1, in their
	 * original order.
	 */
	public void setContents(ArrayList items) {
		this.items.clear();
		for (Object item : items)
			if (((ItemInfo) item).getNumber() == contentType)
				this.items.add((ItemInfo) item);
				
		notifyDataSetChanged();
	}
	
	/**
	 * A mismatched item is dropped without notifying.
	 */
	public void addContent(ItemInfo item) {
		if (item.getNumber() == contentType) {
			items.add(item);
			
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void add(Object item) {
		addContent((ItemInfo) item);
	}
	
	public int indexOfContent(ItemInfo item) {
		return items.indexOf(item);
	}
	
	/**
	 * No type check here; removing an item that is not in the list still notifies.
	 */
	public void removeContent(ItemInfo item) {
		items.remove(item);
		
		notifyDataSetChanged();
	}
	
	@Override
	public void clear() {
		items.clear();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getContent(position);
	}
	
	@Override
	public int getPosition(Object item) {
		return indexOfContent((ItemInfo) item);
	}
	
	@Override
	public boolean isEmpty() {
		return (items == null) || items.isEmpty();
	}
	
	@Override
	public void remove(Object item) {
		removeContent((ItemInfo) item);
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		final ItemInfo content = getContent(index);
		
		ContentViewHolder holder;
		if (view == null) {
			holder = new ContentViewHolder(this);
			view = inflater.inflate(R.layout.adapter_item_content, parent, false);
			view.setTag(holder);
			
			holder.contentLayout = (RelativeLayout) view.findViewById(R.id.content);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.thumbView = (ImageView) view.findViewById(R.id.thumb);
			holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
		}
		else
			holder = (ContentViewHolder) view.getTag();
		
		holder.titleView.setText("\"" + content.getName() + "\"");
		
		// A type of 3 or any other value sets no thumbnail, so the row keeps its earlier or
		// layout-default image.
		switch (contentType) {
			case 0: {
				holder.thumbView.setImageResource(R.drawable.image_holder_video);
			}
			break;
			
			case 1: {
				holder.thumbView.setImageResource(R.drawable.image_holder_book);
			}
			break;
			
			case 2: {
				holder.thumbView.setImageResource(R.drawable.image_holder_article);
			}
			break;
		}
		
		holder.contentLayout.setOnClickListener(new ContentItemClickListener(this, content));
		
		return view;
	}
	
}
