/*
 * Callback receiving the list view whose refresh was triggered.
 */
package unnamed;

import com.renrivex.antianxiety.ui.RefreshableListView;

public interface ListRefreshListener {
	public void onRefresh(RefreshableListView listView);
}
