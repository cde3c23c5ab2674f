/*
 * Reacts to a tap on the updates list of InstructionsFragment by reading the entry at the tapped
 * position from the fragment's adapter.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renrivex.antianxiety.EnterActivity;
import com.renrivex.antianxiety.MainActivity;

class UpdateItemClickListener implements AdapterView.OnItemClickListener{

    private final InstructionsFragment fragment;

    UpdateItemClickListener (InstructionsFragment f){
        super();
        fragment = f;
    }



    @Override
    public void onItemClick(AdapterView parent, View view, int position, long itemId) {
        LogEntry item = fragment.adapter.getUpdate(position);
        // Only entries whose getPosition is 0 react. MainActivity and EnterActivity hosts start a
        // purchase flow with the entry, and any other host shows a not-logged-in toast.
        if (item.getPosition() == 0) {
            if (fragment.getActivity() instanceof MainActivity) {
                ((MainActivity) fragment.getActivity()).startPurchaseFlow(item);

            } else if (fragment.getActivity() instanceof EnterActivity) {
                ((EnterActivity) fragment.getActivity()).startPurchaseFlow(item);
            } else
                Toast.makeText(fragment.getActivity(),"Not logged in",Toast.LENGTH_LONG).show();
        }
    }
}
