/*
 * Handler that, on message 0, asks the hosting activity to pop the article fragment, ignoring any
 * failure, and then dispatches the message normally.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.renrivex.antianxiety.MainActivity;

class ArticleHandler extends Handler {
	final ReadArticleFragment owner;

	ArticleHandler(ReadArticleFragment owner) {
		this.owner = owner;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (msg.what == 0) {
			try {
				((MainActivity)owner.getActivity()).popFragment();
			} catch (Exception e) {
			}
		}

		super.dispatchMessage(msg);
	}
}
