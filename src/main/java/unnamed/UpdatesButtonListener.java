/*
 * Switches InstructionsFragment to state 1, which shows the updates list and selects this button.
 */
package unnamed;

import android.view.View;

class UpdatesButtonListener implements View.OnClickListener{

    private final InstructionsFragment fragment;

    UpdatesButtonListener (InstructionsFragment f){
        super();
        fragment = f;
    }



    @Override
    public void onClick(View v) {
        fragment.setState(1);
    }
}
