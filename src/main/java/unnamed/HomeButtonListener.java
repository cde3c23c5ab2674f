package unnamed;

import android.view.View;

/**
 * Switches the instructions screen back to its text, which is state 0.
 */
class HomeButtonListener implements View.OnClickListener{

    private final InstructionsFragment fragment;

    HomeButtonListener (InstructionsFragment f){
        super();
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.setState(0);
    }
}
