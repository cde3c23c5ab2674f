/*
 * Shows the entering screen inside an EnterActivity. It inflates the layout, shows the enter
 * header and wires four buttons to listeners that call back into the host activity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrivex.antianxiety.EnterActivity;
import com.renrivex.antianxiety.R;

public class EnteringScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entering_screen, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((EnterActivity)getActivity()).showEnterHeader();

        // Listeners are attached here rather than in onCreateView, because getView() returns the
        // inflated layout only after onCreateView has returned.
        getView().findViewById(R.id.button_contact_us).setOnClickListener(new ContactUsClickListener(this));
        getView().findViewById(R.id.button_about).setOnClickListener(new AboutClickListener(this));
        getView().findViewById(R.id.button_instructions).setOnClickListener(new InstructionsClickListener(this));
        getView().findViewById(R.id.button_enter).setOnClickListener(new EnterClickListener(this));
    }
}
