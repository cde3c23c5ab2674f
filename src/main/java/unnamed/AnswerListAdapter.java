/*
 * Backs a list of answer rows with its own ArrayList of ItemInfo and overrides the ArrayAdapter
 * list operations so they all go through that list, with each change calling notifyDataSetChanged.
 * getView reuses rows through AnswerViewHolder, quotes the item name as the title and picks an
 * icon and text color by the item's number. Each bound row gets a fresh AnswerItemClickListener,
 * which reads context and questionIndex from this adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;

public class AnswerListAdapter extends ArrayAdapter
{
	/**
	 * Holds only ItemInfo objects: setAnswers, add and addAnswer cast each element, so a
	 * non-ItemInfo throws ClassCastException before it is stored (in setAnswers, after the list
	 * was already cleared).
	 */
	private ArrayList items;
	/**
	 * Package-visible so AnswerItemClickListener can start activities and reach MainActivity
	 * through it.
	 */
	Context context;
	protected LayoutInflater inflater;
	protected Drawable cameraIcon;
	protected Drawable bookIcon;
	protected Drawable articleIcon;
	protected Drawable ptrackerIcon;
	/**
	 * Passed as "question" in the arguments of fragments opened from a row; 0 until
	 * setQuestionIndex is called.
	 */
	int questionIndex;
	
	public AnswerListAdapter(Context context)
	{
		super(context, R.layout.adapter_item_answer);
		
		this.context = context;
		items = new ArrayList();
		
		inflater = (LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		loadIcons();
	}
	
	/**
	 * Resolves the four drawables once, so every row bound in getView shares these same instances.
	 */
	@SuppressWarnings("deprecation")
	private void loadIcons()
	{
		cameraIcon = context.getResources().getDrawable(R.drawable.image_holder_assets_camera);
		bookIcon = context.getResources().getDrawable(R.drawable.image_holder_assets_book);
		articleIcon = context.getResources().getDrawable(R.drawable.image_holder_assets_article);
		ptrackerIcon = context.getResources().getDrawable(R.drawable.image_holder_assets_ptracker);
	}
	
	public ItemInfo getAnswer(int position)
	{
		return (ItemInfo) items.get(position);
	}
	
	public void setAnswers(ArrayList items)
	{
		// Clears first, so the new list replaces the old one; elements are copied one by one, so
		// later changes to the passed list do not reach the adapter.
		this.items.clear();
		for (Object item : items) this.items.add((ItemInfo) item);
		
		notifyDataSetChanged();
	}
	
	public void addAnswer(ItemInfo item)
	{
		items.add(item);
		
		notifyDataSetChanged();
	}
	
	@Override
	public void add(Object item)
	{
		addAnswer((ItemInfo) item);
	}
	
	public int indexOfAnswer(ItemInfo item)
	{
		return items.indexOf(item);
	}
	
	public void setQuestionIndex(int i)
	{
		questionIndex = i;
	}
	
	public void removeAnswer(ItemInfo item)
	{
		items.remove(item);
		
		notifyDataSetChanged();
	}
	
	@Override
	public void clear()
	{
		items.clear();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return (items == null) ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return getAnswer(position);
	}
	
	@Override
	public int getPosition(Object item)
	{
		return indexOfAnswer((ItemInfo) item);
	}
	
	@Override
	public boolean isEmpty()
	{
		return (items == null) || items.isEmpty();
	}
	
	@Override
	public void remove(Object item)
	{
		removeAnswer((ItemInfo) item);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int index, View view, ViewGroup parent)
	{
		final ItemInfo answer = getAnswer(index);
		
		AnswerViewHolder holder;
		// A null view means no recycled row, so one is inflated and its child views are looked up
		// once and kept in the holder tag; recycled rows reuse that holder.
		if (view == null)
		{
			holder = new AnswerViewHolder(this);
			view = inflater.inflate(R.layout.adapter_item_answer, parent, false);
			view.setTag(holder);
			
			holder.contentLayout = (RelativeLayout) view.findViewById(R.id.content);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.thumbView = (ImageView) view.findViewById(R.id.thumb);
		}
		else
			holder = (AnswerViewHolder) view.getTag();
		
		// E.g. a name of Breathing shows as "Breathing", with the quotes.
		holder.titleView.setText("\"" + answer.getName() + "\"");
		
		// A number outside 0 to 3 sets neither color nor icon, so a recycled row keeps what it
		// last showed.
		switch (answer.getNumber())
		{
			case 0:
			{
				holder.titleView.setTextColor(getContext().getResources().getColorStateList(R.color.assess_res_text_color_selector));
				holder.thumbView.setImageDrawable(cameraIcon);
			}
			break;
			
			case 1:
			{
				holder.titleView.setTextColor(getContext().getResources().getColorStateList(R.color.assess_res_text_color_selector));
				holder.thumbView.setImageDrawable(bookIcon);
			}
			break;
			
			case 2:
			{
				holder.titleView.setTextColor(getContext().getResources().getColorStateList(R.color.assess_res_text_color_selector));
				holder.thumbView.setImageDrawable(articleIcon);
			}
			break;
			
			case 3:
			{
				holder.titleView.setTextColor(getContext().getResources().getColorStateList(R.color.assess_ptracker_text_color_selector));
				holder.thumbView.setImageDrawable(ptrackerIcon);
			}
			break;
		}
		
		// Set on every bind because a recycled row must open the item it now shows, not the one it
		// showed before.
		holder.contentLayout.setOnClickListener(new AnswerItemClickListener(this, answer));
		
		return view;
	}
	
}
