/*
 * Used as the header button listener of NewsFragment; a click asks the hosting MainActivity to
 * show its menu.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class MenuButtonListener implements View.OnClickListener{

    private final NewsFragment fragment;

    MenuButtonListener (NewsFragment f){
        super();
        fragment = f;

    }

    @Override
    public void onClick(View view) {
        ((MainActivity)fragment.getActivity()).showMenu();
    }
}
