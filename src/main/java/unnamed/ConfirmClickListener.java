/*
 * The "next" action in question mode marks an update pending on MainActivity and then closes the
 * page, in that order.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class ConfirmClickListener implements View.OnClickListener {

  final ArticleFragment fragment;

  ConfirmClickListener(ArticleFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    ((MainActivity) fragment.getActivity()).markUpdatePending();
    ((MainActivity) fragment.getActivity()).closeFragment();
  }
}
