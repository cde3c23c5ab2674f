package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.VideoActivity;

/**
 * Opens a content item according to the list's type.
 */
class ContentItemClickListener implements View.OnClickListener {
	final ContentListAdapter adapter;
	private final ItemInfo content;

	ContentItemClickListener(ContentListAdapter adapter, ItemInfo item) {
		this.adapter = adapter;
		this.content = item;
	}

	@Override
	public void onClick(View v) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("content", content);
		Fragment fragment = null;
		// The adapter's contentType decides, not the item's number; type 0 plays the item in
		// VideoActivity, types 1 and 2 open ArticleFragment with the item as "content".
		switch (adapter.contentType) {
			case 0:
				{
					final Intent intent = new Intent(adapter.getContext(), VideoActivity.class);
					intent.putExtra("video", content);
					adapter.getContext().startActivity(intent);
				}
			return;

			case 1:
			case 2:
				fragment = new ArticleFragment();
			break;
		}
		fragment.setArguments(bundle);
		((MainActivity) adapter.getContext()).showFragment(fragment);
	}
}
