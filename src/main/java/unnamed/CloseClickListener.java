/*
 * Closes the article page through its host, which must be a MainActivity, when the header close
 * button is tapped.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class CloseClickListener implements View.OnClickListener {

  final ArticleFragment fragment;

  CloseClickListener(ArticleFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    ((MainActivity) fragment.getActivity()).closeFragment();
  }
}
