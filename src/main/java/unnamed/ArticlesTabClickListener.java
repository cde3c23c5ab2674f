/*
 * Video, chapter and article tab listeners share this shape; this one selects tab index 2 and
 * redraws the list.
 */
package unnamed;

import android.view.View;

class ArticlesTabClickListener implements View.OnClickListener {

  final ResourcesFragment fragment;

  ArticlesTabClickListener(ResourcesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.tabIndex = 2;
    fragment.showSelectedList();
  }
}
