/*
 * Selects chapter tab index 1 on ResourcesFragment, then shows that adapter and highlights its
 * button.
 */
package unnamed;

import android.view.View;

class ChapterTabClickListener implements View.OnClickListener {

  final ResourcesFragment fragment;

  ChapterTabClickListener(ResourcesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.tabIndex = 1;
    fragment.showSelectedList();
  }
}
