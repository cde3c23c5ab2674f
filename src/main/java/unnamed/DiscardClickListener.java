/*
 * Discards the symptom form by closing the fragment through MainActivity; no field values are read
 * or saved.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class DiscardClickListener implements View.OnClickListener {

  final SymptomFragment fragment;

  DiscardClickListener(SymptomFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    ((MainActivity)fragment.getActivity()).closeFragment();
  }
}
