/*
 * Selects video tab index 0 on ResourcesFragment, then shows the video adapter and highlights its
 * button.
 */
package unnamed;

import android.view.View;

class VideoTabClickListener implements View.OnClickListener {

  final ResourcesFragment fragment;

  VideoTabClickListener(ResourcesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.tabIndex = 0;
    fragment.showSelectedList();
  }
}
