/*
 * Edit screen for user-defined activities. The caller's arguments supply a list of Symptom objects
 * and a disorder flag, and the names of those objects fill a spinner. The listener classes read
 * the name field, the spinners and the lists held here, and then create, update or delete an entry
 * through MainActivity messages. Without the activities argument the name list stays empty and the
 * host is asked to show the activity list. buildActivity and fillActivity turn the form into a
 * Symptom.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

import java.util.ArrayList;

/**
 * Activity properties edit screen.
 */
public class CustomActivityFragment extends Fragment {
    /**
     * Symptom objects from the arguments, in the same order as activityNames; the update and
     * delete listeners index it by spinner position.
     */
    ArrayList activities;
    /**
     * Names shown in the activity spinner; empty when no activities were passed.
     */
    ArrayList activityNames;
    EditText nameEdit;
    Spinner activitySpinner;
    private Spinner dataTypeSpinner;
    /**
     * Read from the arguments; 0, or a missing key, makes a new activity active in buildActivity.
     */
    private int disorder=0;

    /**
     * The left button cancels back to the activity list and the right one opens info; the
     * indicator image is cleared and the right icon is replaced with the question button image.
     */
    private void setupHeader() {
        UiHelper.setupHeader(getActivity(), getView(), getString(R.string.tracker_custom_activity_title),
                new CancelActivityListener(this), new CustomActivityInfoClickListener(this),
                false, true, "", -1);
        ((MainActivity) getActivity()).setIndicatorImage(null);
        ImageView icon = (ImageView) getView().findViewById(R.id.header_button_right);
        icon.setImageResource(R.drawable.button_question_top);
    }

    /**
     * Builds a new Symptom from the form with the given id, upload action 1 and the current user
     * as definer; SaveActivityListener passes -1.
     */
    Symptom buildActivity(long id) {
        Symptom s = new Symptom();
        s.setSymptomId(id);
        s.setName(nameEdit.getText().toString());
        s.setUploadAction(1);
        s.setDefinerId(ApiClient.getInstance().getUserId());
        // map spinner position to data type id
        int dataType = dataTypeSpinner.getSelectedItemPosition();
        // Positions 0 to 4 become type ids 1, 2, 15, 16 and 20, so position 3 stores 16; any other
        // position is stored unchanged.
        switch (dataType) {
            case 0:
                dataType = 1;
                break;
            case 1:
                dataType = 2;
                break;
            case 2:
                dataType = 15;
                break;
            case 3:
                dataType = 16;
                break;
            case 4:
                dataType = 20;
                break;
        }
        s.setType(dataType);
        // Active only when disorder is 0.
        s.setActive(disorder==0);
        return s;
    }

    /**
     * Writes the name field and the mapped data type into an existing Symptom in place and leaves
     * its id and other fields as they are; the mapping matches buildActivity.
     */
    void fillActivity(Symptom s) {
        s.setName(nameEdit.getText().toString());
        int dataType = dataTypeSpinner.getSelectedItemPosition();
        switch (dataType) {
            case 0:
                dataType = 1;
                break;
            case 1:
                dataType = 2;
                break;
            case 2:
                dataType = 15;
                break;
            case 3:
                dataType = 16;
                break;
            case 4:
                dataType = 20;
                break;
        }
        s.setType(dataType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_activity, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The header is set up before the arguments are read.
        setupHeader();
        if (getArguments()!=null && getArguments().containsKey("activities")) {
            disorder = getArguments().getInt("disorder");
            activities = (ArrayList)getArguments().getSerializable("activities");
            activityNames = new ArrayList();
            for (Object o : activities) {
                Symptom s = (Symptom) o;
                activityNames.add(s.getName());
            }
        } else {
            activityNames = new ArrayList();
            ((MainActivity)getActivity()).showActivities();
        }
        activitySpinner = (Spinner) getView().findViewById(R.id.customized_spinner);
        nameEdit = (EditText) getView().findViewById(R.id.customized_name_spinner);
        dataTypeSpinner = (Spinner) getView().findViewById(R.id.customized_data_spinner);
        View delete = getView().findViewById(R.id.delete);
        View save = getView().findViewById(R.id.save);
        View update = getView().findViewById(R.id.update);
        // Without names the activity spinner gets no adapter.
        if (activityNames.size()>0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, activityNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activitySpinner.setAdapter(adapter);
        }
        ArrayAdapter<String> dataTypeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getActivity().getResources().getStringArray(R.array.data_types));
        dataTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataTypeSpinner.setAdapter(dataTypeAdapter);
        activitySpinner.setOnItemSelectedListener(new ActivitySelectListener(this));
        delete.setOnClickListener(new DeleteActivityListener(this));
        save.setOnClickListener(new SaveActivityListener(this));
        // With nothing to edit, delete and update are hidden and update gets no listener; save
        // stays available.
        if (activityNames.isEmpty()) {
            delete.setVisibility(View.GONE);
            update.setVisibility(View.GONE);
        } else {
            update.setVisibility(View.VISIBLE);
            update.setOnClickListener(new UpdateActivityListener(this));
        }
        super.onActivityCreated(savedInstanceState);
    }
}
