/*
 * Animates a list's refresh position by posting messages to itself, moving arg1 down toward a
 * start value by a tenth of the remaining distance each time, at least 1.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.renrivex.antianxiety.ui.RefreshableListView;

public class RefreshHandler extends Handler {
	
	final RefreshableListView listView;
	
	public RefreshHandler(RefreshableListView listView) {
		super();
		this.listView = listView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int startFrom =0;
		switch (msg.what){
		case 0:
			startFrom = RefreshableListView.getRefreshStart(this.listView);
			break;
		case 1:
			startFrom = 0;
			break;
		}
		if (msg.arg1 >= startFrom){			
			RefreshableListView.setRefreshPosition(listView, msg.arg1);
			// E.g. from 25 with start 0: steps of 2 give 23, 21, 19, then steps of 1 until arg1
			// drops below start and the chain stops.
			int diff = (msg.arg1 - startFrom) / 10;
			if (diff == 0){
				RefreshableListView.getRefreshHandler(listView).sendMessage(
						RefreshableListView.getRefreshHandler(listView).obtainMessage(msg.what, msg.arg1 - 1, 0));
			}else {
				RefreshableListView.getRefreshHandler(listView).sendMessage(
						RefreshableListView.getRefreshHandler(listView).obtainMessage(msg.what, msg.arg1 - diff, 0));
			}			
		}
	}			
}
