/*
 * Builds an editing form for one Symptom: a title, a tappable date, a note field and one input per
 * non-null parameter, which is a spinner, a decimal edit or a text edit. views and fieldTypes are
 * parallel lists with the note at index 0 and parameter fields after it. layoutFields places the
 * fields two per row, puts the first field beside the date view when the count is odd, and adds
 * the note at the bottom. The built root view is cached across onCreateView calls, so built inputs
 * and what the user entered are kept. validateFields requires every text input and the note to be
 * non-empty.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;
import java.util.Calendar;

public class SymptomFragment extends Fragment {

  /**
   * Index 0 is always the note; later entries follow the order of the non-null parameters.
   */
  ArrayList views;
  EditText noteEdit;
  Symptom symptom;
  Calendar calendar;
  private View rootView;
  private LinearLayout contentLayout;
  /**
   * Kept parallel to views, with the note recorded as type 2.
   */
  private ArrayList fieldTypes ;
  private TextView dateView;
  
  private void showTrackerHeader() {
    UiHelper.setupHeader(getActivity(), getView(), getString(R.string.tracker_title), new ProgressInfoClickListener(this), new SymptomNewsClickListener(this), true, true, "", 2);
  }

  final String formatDate() {
    // e.g. 2012-02-27
    String month = calendar.get(Calendar.MONTH) + 1 > 9 ? String.valueOf(calendar.get(Calendar.MONTH)+1) : "0"+String.valueOf(calendar.get(Calendar.MONTH)+1);
    String day = calendar.get(Calendar.DAY_OF_MONTH) > 9 ? String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : "0"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    return calendar.get(Calendar.YEAR) + "-" + (month) + "-" + (day);
  }
  
  private View createFieldView(LayoutInflater inflater,String labelField, String unit, FormField field, int index) {
    View fieldView = null;
    // Field types: 0 - spinner, 1 - decimal input, 2 - text input
    switch(field.getType()) {
      case 1: 
        fieldView = inflater.inflate(R.layout.fragment_symptom_part_edit, null);
        EditText et = (EditText) fieldView.findViewById(R.id.symptom_container);
        // The note uses id 100000 and parameter i uses 100001+i, so ids never collide; i counts
        // skipped null parameters too.
        et.setId(100000+index+1);
        et.setTag("FieldEdit");
        // Only decimal fields get the decimal filter; text fields accept any input.
        setInputFilter(et);
        et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        TextView textView = (TextView) fieldView.findViewById(R.id.symptom_text_title);
        // A missing label or the label "Note" forces a single line.
        if(labelField == null || labelField.equals("Note")) {
          et.setSingleLine();
        }
        
        if (field.getHint() != null) {
          // The hint is set as prefilled text, not a placeholder, so it counts as a value during
          // validation.
          et.setText(field.getHint());
        }
        // The literal string "null" is treated like a missing label and falls back to the field's
        // own label.
        textView.setText(labelField == null || labelField.equals("null") ? field.getLabel() : labelField);
        fieldView.setTag(index);
        break;
      case 2:
        fieldView = inflater.inflate(R.layout.fragment_symptom_part_edit, null);
        et = (EditText) fieldView.findViewById(R.id.symptom_container);
        et.setId(100000+index+1);
        et.setTag("FieldEdit");
        textView = (TextView) fieldView.findViewById(R.id.symptom_text_title);
        if(labelField == null || labelField.equals("Note")) {
          et.setSingleLine();
        }
        
        if (field.getHint() != null) {
          et.setText(field.getHint());
        }
        textView.setText(labelField == null || labelField.equals("null") ? field.getLabel() : labelField);
        fieldView.setTag(index);
        break;
      case 0:
        fieldView = inflater.inflate(R.layout.fragment_symptom_part_spinner, null);
        Spinner sp = (Spinner) fieldView.findViewById(R.id.symptom_container2);
        sp.setId(100000+index+1);
        sp.setTag("FieldSpinner");
        textView = (TextView) fieldView.findViewById(R.id.symptom_text_title2);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, field.getItems()); 
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);

        if (field.getHint() != null && field.getHint().length() > 0) {
        	try {
                // A numeric hint is a 1-based position, so hint "3" selects index 2.
                sp.setSelection(Integer.parseInt(field.getHint()) - 1);
        	} catch (NumberFormatException e) {
        		// A non-numeric hint is matched case-insensitively against the items, and the last
        		// match wins.
        		for (int i = 0; i < field.getItems().length; i++) {
        			if (field.getItems()[i].equalsIgnoreCase(field.getHint())) {
                        sp.setSelection(i);
        			}
        		}
        	}
        }

        // Label
        textView.setText(labelField == null || labelField.equals("null") ? field.getLabel() : labelField);
        // The tag holds the parameter index, null gaps included.
        fieldView.setTag(index);
        break;
    }
    
    // Types other than 0, 1 and 2 match no case and return null.
    return fieldView; 
  }
  
  private void addNoteField(LayoutInflater inflater) {
    View note = inflater.inflate(R.layout.fragment_symptom_part_edit, null);
    noteEdit = (EditText) note.findViewById(R.id.symptom_container);
    noteEdit.setBackgroundResource(R.drawable.input_large);
    // setHeight takes pixels, so the note has a fixed 100 px height whatever the screen density.
    noteEdit.setHeight(100);
    noteEdit.setSingleLine(false);

    if (symptom != null && symptom.getNotes() != null && symptom.getNotes().length() > 0) {
      noteEdit.setText(symptom.getNotes());
    }
    TextView textView = (TextView) note.findViewById(R.id.symptom_text_title);
    textView.setText("Note");
    // The note is added before addFields runs, which puts it at index 0, where layoutFields and
    // validateFields expect it.
    views.add(note);
    noteEdit.setId(100000);
    noteEdit.setTag("FieldEdit");
    fieldTypes.add(2);
    noteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // The Done action hides the keyboard.
    noteEdit.setOnEditorActionListener(new HideKeyboardOnEditorAction());
  }
  
  private void layoutFields(LayoutInflater inflater, ViewGroup container, View rootView) {
    ViewGroup layout = container;

    // Get the screen width
    int width = getActivity().getResources().getDisplayMetrics().widthPixels;

    // < 0 - not note field exists
    int notePos = -1;
    // Get total fields size ignore note 

    int totalFields = 0;
    // Starting at 1 skips the note. The first later type-2 field becomes notePos and is left out
    // of the count; example: types [2,0,2,1] give notePos 2 and totalFields 2.
    for(int i=1;i<fieldTypes.size();i++) {
      if (notePos < 0) {
        if ((Integer) fieldTypes.get(i) == 2) {
          notePos = i;              
        } else {
          totalFields++;
        }
      } else {
        totalFields++;
      }
    }
    
    View v = container.findViewById(R.id.symptom_date_layout);
    LayoutParams lp = v.getLayoutParams();        
    // The date layout gets half the screen width minus 20 px.
    lp.width = width/2 - 20;
    // Active layout
    View aLayout = null;
    // With an odd count, the first field shares a row with the date view and the rest pair up;
    // three fields give field 1 beside the date and fields 2 and 3 in one row.
    boolean oddField = (totalFields & 1) == 1;
    for (int i = 1; i < views.size(); i++) {

      View view = ((View) views.get(i));
      // Do not forget to reset parent of prev view
      if (view.getParent() != null) {
        ((ViewGroup)view.getParent()).removeView(view);
      }
      // Params for new view
      LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // Set width of view
      if (notePos == i) {
        // The field at notePos gets its own full-width row and skips the pairing.
        pl.width = LayoutParams.MATCH_PARENT;
        layout.addView(view, pl);
        continue;
      } else {
        // Weight 1 makes the two views in a row split its width equally.
        pl.weight=1;
      }

      if (oddField) {
        // Odd field count: put the first field beside the date view
        LinearLayout cLayout = new LinearLayout(getActivity());
        cLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cLayout.setOrientation(LinearLayout.HORIZONTAL);
        View textLayout = v;
        // Remove layout from container
        if (textLayout.getParent() != null) {
          ((ViewGroup)textLayout.getParent()).removeView(textLayout);
        }
        // Add view and date view
        view.setLayoutParams(pl);
        // set params to linear layout
        textLayout.setLayoutParams(pl);
        cLayout.addView(textLayout);
        cLayout.addView(view);
        // Inserted at index 0 so the row with the date and the first field sits on top.
        layout.addView(cLayout,0);
        oddField = false;
        aLayout = null;
      } else {
        if (aLayout == null) {
          // The first view of a pair is held until its partner arrives, and then both go into one
          // horizontal row.
          aLayout = view;
          view.setLayoutParams(pl);
        } else {
            // Add both views to new layout

          // Create common layout
          LinearLayout cLayout = new LinearLayout(getActivity());
          cLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
          cLayout.setOrientation(LinearLayout.HORIZONTAL);

          cLayout.addView(aLayout);

          view.setLayoutParams(pl);
          cLayout.addView(view);
          layout.addView(cLayout,pl);
          aLayout = null;
        }
      }
    }
    // Add Note
    View vNote = ((View)views.get(0));
    // The note is added last, below every field row.
    vNote.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    if (vNote.getParent() != null) {
      ((ViewGroup)vNote.getParent()).removeView(vNote);
    }
    layout.addView(vNote);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getArguments().containsKey("TrackerActivity")) {
      // The symptom comes from the "TrackerActivity" argument.
      symptom = (Symptom) getArguments().getSerializable("TrackerActivity");
    }
    
    // The form is built only on the first call; later calls detach the cached root from its old
    // parent so it can be returned again with its inputs intact.
    if (rootView == null) {
      fieldTypes = new ArrayList();
      views = new ArrayList();
      rootView = inflater.inflate(R.layout.fragment_symptom, container, false);
      contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
      
      TextView title = (TextView) rootView.findViewById(R.id.symptom_title);
      title.setText(symptom.getName());

      // The date comes first and the note before the fields, so the note lands at index 0, and
      // layout runs only once every view exists.
      setupDatePicker(rootView);
      addNoteField(inflater);
      addFields(inflater);
      layoutFields(inflater, contentLayout, rootView);
    } else {
      // Remove old parent
      ((ViewGroup)rootView.getParent()).removeAllViews();
    }

    return rootView;

  }
  
  private void setupDatePicker(View rootView) {
    
    calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    
    // The stored date, in milliseconds, is used only when it is positive; otherwise the current
    // time stays.
    if (symptom.getDate() > 0) {
      calendar.setTimeInMillis(symptom.getDate());
    }

    dateView = (TextView) rootView.findViewById(R.id.symptom_datepicker);
    dateView.setOnClickListener(new DatePickerClickListener(this));
    setDateText(".");
    
  }

   private void setInputFilter(EditText et) {
     et.setFilters(new InputFilter[] { new DecimalInputFilter(this) });
   }


  /**
   * Only the month gets a leading zero: month 3 and day 5 give "03" and "5", joined with the given
   * delimiter.
   */
  void setDateText(String delimeter) {
    String month =  calendar.get(Calendar.MONTH)+1 > 9 ? String.valueOf(calendar.get(Calendar.MONTH)+1) : "0"+String.valueOf(calendar.get(Calendar.MONTH)+1);
    dateView.setText(calendar.get(Calendar.YEAR)+ delimeter +  (month)+ delimeter +calendar.get(Calendar.DAY_OF_MONTH));
  }
   
  boolean validateFields(String[] fields) {
    // Starting at 1 skips the note, which is checked through noteEdit; any empty edit fails, while
    // spinner fields always pass.
    for (int i = 1; i < views.size(); i++) {
      View edit = ((View) views.get(i)).findViewWithTag("FieldEdit");
      if (edit == null) {
        edit = ((View) views.get(i)).findViewWithTag("FieldSpinner");
      }
      else {
          if (((EditText)edit).getText().toString().length() <= 0) {
              return false;
          }
      }
    }
    if (noteEdit != null) {
        if (noteEdit.getText().length() <= 0) {
            return false;
        }
    }
    return true;
  }

  private void addFields(LayoutInflater inflater) {
    // Add fields
    for(int i=0;i < symptom.getParameters().length;i++) {
      // Used when can have empty values
      if (symptom.getParameters()[i] == null) {
        // A null parameter is skipped, but i still advances, so labels, units, ids and tags stay
        // aligned with parameter positions.
        continue;
      }

      View v = createFieldView(inflater, symptom.getLabels()[i], symptom.getUnits()[i], symptom.getParameters()[i], i);
      views.add(v);
      int type = symptom.getParameters()[i].getType();
      fieldTypes.add(type);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
        
    showTrackerHeader();
        
    View buttonCancel = getView().findViewById(R.id.button_discard);
    View buttonSave = getView().findViewById(R.id.button_save);
    View buttonDelete = getView().findViewById(R.id.button_delete);

    buttonCancel.setOnClickListener(new DiscardClickListener(this));
    buttonSave.setOnClickListener(new SaveClickListener(this));
    buttonDelete.setOnClickListener(new ConfirmDialogClickListener(this));
    
    // The delete button shows only when rowId is 0 or more.
    if (symptom.getRowId()>=0) {
      buttonDelete.setVisibility(View.VISIBLE);
    } else {
      buttonDelete.setVisibility(View.GONE);
    }
        
  }
       
}
