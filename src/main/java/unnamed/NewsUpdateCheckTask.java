/*
 * Compares the server's article count from ApiClient.countArticles with the rows in the local
 * news_table to mark the news tab. doInBackground returns true when the server has more, false
 * when it does not, and null otherwise. An auth error also opens LoginActivity. onResult selects
 * the tab on true and deselects it on null only if hasFailed is set; false changes nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.renrivex.antianxiety.LoginActivity;
import com.renrivex.antianxiety.MainActivity;

public class NewsUpdateCheckTask extends BackgroundTask<Void, Void, Boolean>
{
	final MainActivity activity;
	/**
	 * Set only when the count call gave no value and no "auth error"; lets onResult tell a failed
	 * request from a parse error or login redirect.
	 */
	private boolean hasFailed;
	private Context context;
	
	public NewsUpdateCheckTask(MainActivity activity, Context context)
	{
		super();
		
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(Void... args)
	{
		int existing = 0;
		
		// A null cursor counts as zero local articles.
		final Cursor cursor = Database.getInstance(activity.getApplicationContext()).queryWhere("news_table", null);
		if (cursor != null)
		{
			existing = cursor.getCount();
			cursor.close();
		}
		
		final ApiResult countResult = ApiClient.getInstance().countArticles(context);
		if ((countResult.getError() != null) && countResult.getError().contains("auth error"))
		{
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
		else if (countResult.getValue() != null)
		{
			try
			{
				// E.g. a value of "12" with 10 local rows gives true, and "10" gives false; a
				// non-numeric value falls through to null with hasFailed still false.
				return Integer.valueOf(countResult.getValue()) > existing;
			}
				catch (NumberFormatException e) { /*NOP*/ }
		}
		else
		{
			hasFailed = true;
		}
		return null;
	}
	
	@Override
	protected void onResult(Boolean result)
	{
		if (result == null)
		{
			if (hasFailed)
			{
				activity.setTabSelected(false);
			}
		}
		else if (result)
		{
			activity.setTabSelected(true);
		}
	}
	
}
