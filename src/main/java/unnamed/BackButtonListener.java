/*
 * Handles the back button of the instructions screen. From state 0 it asks the hosting
 * MainActivity to show its menu; from any other state it returns the fragment to state 0.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class BackButtonListener implements View.OnClickListener{

    private final InstructionsFragment fragment;

    BackButtonListener (InstructionsFragment f){
        super();
        fragment = f;

    }

    @Override
    public void onClick(View v) {
        if (fragment.state == 0)
            ((MainActivity)fragment.getActivity()).showMenu();
        else
            fragment.setState(0);
    }
}
