/*
 * Leaves the questionnaire for EnterActivity and finishes the current activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.renrivex.antianxiety.EnterActivity;

class ExitAssessListener implements View.OnClickListener {
    final AssessFragment fragment;

    ExitAssessListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Position -1 puts the navigator before the start; the position stored in preferences is
        // left alone, so Continue can still resume.
        fragment.questionManager.setPosition(-1);
        Intent intent = new Intent(fragment.getActivity(), EnterActivity.class);
        fragment.getActivity().startActivity(intent);
        fragment.getActivity().finish();
    }
}
