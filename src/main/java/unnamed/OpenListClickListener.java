/*
 * Header action on the resources screen: pushes a fresh NewsFragment onto MainActivity each time
 * it is tapped.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class OpenListClickListener implements View.OnClickListener {

  final ResourcesFragment fragment;

  OpenListClickListener(ResourcesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    ((MainActivity) fragment.getActivity()).showFragment(new NewsFragment());
  }
}
