/*
 * Header action on an article page: pushes a new NewsFragment through MainActivity on every tap.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class OpenNewsClickListener implements View.OnClickListener {

  final ArticleFragment fragment;

  OpenNewsClickListener(ArticleFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    ((MainActivity)fragment.getActivity()).showFragment(new NewsFragment());
  }
}
