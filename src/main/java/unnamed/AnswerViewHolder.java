/*
 * Caches a row's content layout, title and thumbnail views, filled once by
 * AnswerListAdapter.getView and kept in the row's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AnswerViewHolder
{
	final AnswerListAdapter adapter;
	
	protected AnswerViewHolder(AnswerListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	public RelativeLayout contentLayout;
	public TextView titleView;
	public ImageView thumbView;
}
