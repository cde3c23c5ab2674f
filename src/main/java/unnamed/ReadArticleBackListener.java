/*
 * Click handler for the article header's back button; it asks the host activity to pop the current
 * fragment.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class ReadArticleBackListener implements View.OnClickListener {
	final ReadArticleFragment owner;

	ReadArticleBackListener(ReadArticleFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		((MainActivity)owner.getActivity()).popFragment(); 
	}
}
