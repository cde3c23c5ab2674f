/*
 * Stores the sex chosen on the intro screen: the male button saves true, the female button saves
 * false, and any other id changes nothing.
 */
package unnamed;

import android.widget.RadioGroup;

import com.renrivex.antianxiety.R;

class GenderSelectListener implements RadioGroup.OnCheckedChangeListener {
    final AssessFragment fragment;

    GenderSelectListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.radio_male:
                fragment.userPrefs.setSex(true);
                break;
            case R.id.radio_female:
                fragment.userPrefs.setSex(false);
                break;
        }
    }
}
