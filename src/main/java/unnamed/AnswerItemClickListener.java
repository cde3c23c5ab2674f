/*
 * Opens the answer behind a tapped row, choosing by the item's number. 0 starts VideoActivity with
 * the item as "video". 1 and 2 show an ArticleFragment through MainActivity, with the item and the
 * adapter's question index as arguments. 3 hands the item to MainActivity as pending data and
 * selects tab 2.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.VideoActivity;

class AnswerItemClickListener implements View.OnClickListener {
	final AnswerListAdapter adapter;
	private final ItemInfo answer;

	AnswerItemClickListener(AnswerListAdapter adapter, ItemInfo item) {
		this.adapter = adapter;
		this.answer = item;
	}

	@Override
	public void onClick(View v) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("content", answer);
		// Read at click time, so it reflects the adapter's latest setQuestionIndex call.
		bundle.putInt("question", adapter.questionIndex);
		Fragment fragment = null;
		switch (answer.getNumber()) {
			case 0:
				{
					final Intent intent = new Intent(adapter.context, VideoActivity.class);
					intent.putExtra("video", answer);
					adapter.context.startActivity(intent);
				}
			return;

			case 1:
			case 2:
				fragment = new ArticleFragment();
			break;

			case 3:
				((MainActivity) adapter.context).setPendingData(answer);
				((MainActivity) adapter.context).selectTab(2);
			return;
		}
		fragment.setArguments(bundle);
		((MainActivity) adapter.getContext()).showFragment(fragment);
	}
}
