/*
 * Header finish button in question mode: closes the article page through the host MainActivity
 * without marking anything pending.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class FinishClickListener implements View.OnClickListener {

  final ArticleFragment fragment;

  FinishClickListener(ArticleFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    ((MainActivity) fragment.getActivity()).closeFragment();
  }
}
