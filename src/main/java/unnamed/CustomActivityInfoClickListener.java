/*
 * Opens an info dialog over the activity hosting the given CustomActivityFragment when its view is
 * clicked. UiHelper builds the dialog from the progress tracker info string.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.R;

class CustomActivityInfoClickListener implements View.OnClickListener{

    private final CustomActivityFragment fragment;

    CustomActivityInfoClickListener (CustomActivityFragment f) {
        super();
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        UiHelper.createInfoDialog(fragment.getActivity(), fragment.getString(R.string.dialoginfo_progress_tracker)).show();
    }
}
