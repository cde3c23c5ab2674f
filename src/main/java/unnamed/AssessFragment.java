/*
 * Runs a questionnaire by swapping layouts inside one content frame: an intro with sex and age
 * inputs, one screen per question group, a recommendations list after a yes answer, and an end
 * screen. A QuestionNavigator holds the position; it comes from a background loader, or Submit and
 * Continue build one on demand. showState picks the screen for that position and stores the
 * position in preferences so the intro can offer Continue. The listener classes reach back into
 * userPrefs and questionManager, and the navigator is serialized when the fragment is recreated.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

import java.util.ArrayList;

public class AssessFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * Created in onActivityCreated; the sex and age listeners write through it.
     */
    PreferenceStore userPrefs;
    /**
     * Null until the loader finishes or Submit or Continue builds one; its enabled flag records
     * whether a question or its answers were on screen.
     */
    QuestionNavigator questionManager;
    /**
     * Holds the single view of the current screen; looked up in onCreateView.
     */
    private FrameLayout contentFrame;

    private void showEndHeader() {
        // The right-hand Done button goes back to the intro through RestartListener.
        UiHelper.setupHeader(getActivity(), getView(), getString(R.string.questions_title_end),
                null, new RestartListener(this),
                null,
                false, getString(R.string.header_button_done), -1);
    }

    /**
     * Must run after onCreateView, since it fills contentFrame and looks views up in getView().
     */
    final void showEnterQuestions() {
        setLayout(R.layout.question_enter);
        showNotice(getString(R.string.questions_title_enter));
        showEnterHeader(getString(R.string.questions_title_enter));

        TextView text = (TextView) getView().findViewById(R.id.text);
        ImageView icon = (ImageView) getView().findViewById(R.id.image);
        // Example: a 48 px wide icon gives a 58 px indent, and a 64 px tall icon over 20 px lines
        // gives ceil(3.2) = 4 indented lines.
        int indentMargin = icon.getDrawable().getIntrinsicWidth() + 10;
        // number of text lines covered by the icon, rounded up
        int lines = (int) Math.ceil( ((double) icon.getDrawable().getIntrinsicHeight()) / text.getLineHeight());

        // One IndentSpan covers the whole text, so its first lines wrap beside the icon.
        SpannableString htmlString = new SpannableString(
                ((new HtmlListTagHandler()).toSpanned(text.getText().toString())));
        htmlString.setSpan(new IndentSpan(lines, indentMargin), 0, htmlString.length(), 0);
        text.setText(htmlString);

        boolean male = userPrefs.getSex();
        int age = userPrefs.getAge();

        RadioGroup sexGroup = (RadioGroup) getView().findViewById(R.id.radio_group);
        if (male) {
            sexGroup.check(R.id.radio_male);
        } else {
            sexGroup.check(R.id.radio_female);
        }
        // Set after the initial check, so restoring the stored sex does not write it back.
        sexGroup.setOnCheckedChangeListener(new GenderSelectListener(this));

        Spinner ageSpinner = (Spinner) getView().findViewById(R.id.age_spinner);
        ArrayList ages=new ArrayList();
        // Ages 18 to 99, 82 entries, so an entry's index equals its age minus 18.
        for (int c=18;c<100;c++) {
            ages.add(c);
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, ages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(adapter);
        // A stored 30 selects index 12; an age under 18 selects index 9, which is 27.
        ageSpinner.setSelection((age-18)<0?9:age-18);
        ageSpinner.setOnItemSelectedListener(new AgeSelectListener(this,adapter));

        View submitView = getView().findViewById(R.id.button_submit);
        submitView.setOnClickListener(new SubmitListener(this));

        View continueView = getView().findViewById(R.id.button_continue);
        continueView.setOnClickListener(new ContinueListener(this));
        // Continue shows only when a question index of 0 or more was stored; -1 (intro) and -2
        // (end) hide it.
        if (QuestionNavigator.loadLastPosition(getActivity())>-1) {
            continueView.setVisibility(View.VISIBLE);
        } else {
            continueView.setVisibility(View.GONE);
        }
    }

    private void showEndScreen() {
        setLayout(R.layout.question_end);
        showEndHeader();
    }

    private void showEnterHeader(String title) {
        UiHelper.setupHeader(getActivity(), getView(), title, new AssessInfoListener(this), new AssessIntroNewsListener(this), true, true, "", 5);
    }

    /**
     * Re-enables the navigator, shows the screen for its position and stores a marker: -1 before
     * the first group, -2 after the last, otherwise the group index.
     */
    void showState(GroupInfo groupData) {
        questionManager.setEnabled(true);
        if (questionManager.isBeforeStart()) {
            showEnterQuestions();
            questionManager.saveLastPosition(getActivity(), -1);
        } else if (questionManager.isAfterEnd()) {
            showEndScreen();
            questionManager.saveLastPosition(getActivity(), -2);
        } else {
            showQuestion(groupData);
            questionManager.saveLastPosition(getActivity(), questionManager.getPosition());
        }
    }

    private void setLayout(int layoutId) {
        View contentView = getActivity().getLayoutInflater().inflate(layoutId, null);
        // Clearing first keeps exactly one screen in the frame.
        if (contentFrame.getChildCount()>0) {
            contentFrame.removeAllViews();
        }
        contentFrame.addView(contentView);
    }

    private void showNotice(String title) {
        UiHelper.setupHeader(getActivity(), getView(), title, new DialogAssessListener(this), new AssessQuestionNewsListener(this), true, true, "", 1);
    }

    private void showQuestion(GroupInfo groupData) {
        setLayout(R.layout.question);
        showNotice(groupData.getTitle());

        TextView text = (TextView) getView().findViewById(R.id.text);
        View yesButton = getView().findViewById(R.id.button_yes);
        View noButton = getView().findViewById(R.id.button_no);
        View assessButton = getView().findViewById(R.id.button_assess);
        View backButton = getView().findViewById(R.id.button_back);

        text.setText(groupData.getSubtitle());

        noButton.setOnClickListener(new NoAnswerListener(this));
        yesButton.setOnClickListener(new YesAnswerListener(this));
        assessButton.setOnClickListener(new ExitAssessListener(this));
        backButton.setOnClickListener(new BackListener(this));
    }

    void showAnswers(GroupInfo groupData) {
        // Disabled marks that answers are on screen, so a restore in onActivityCreated brings back
        // this screen instead of the question.
        questionManager.setEnabled(false);
        setLayout(R.layout.answer);
        showNotice(getString(R.string.questions_recommendations));

        ListView answersList = (ListView) getView().findViewById(R.id.answers_list);
        AnswerListAdapter adapter = new AnswerListAdapter(getActivity());
        adapter.setAnswers(groupData.getItems());
        adapter.setQuestionIndex(questionManager.getPosition());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View headerView = inflater.inflate(R.layout.answer_header, null);
        View footerView = inflater.inflate(R.layout.answer_footer, null);
        // Header and footer are added before setAdapter; the header holds the group note and the
        // footer the Next button.
        answersList.addHeaderView(headerView);
        answersList.addFooterView(footerView);
        answersList.setAdapter(adapter);

        TextView text = (TextView) headerView.findViewById(R.id.text);
        text.setText(groupData.getNote());
        View nextButton = footerView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new NextListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_assess, container, false);
        contentFrame = (FrameLayout) root.findViewById(R.id.content);
        return root;
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Builds a fresh navigator off the main thread; onLoadFinished passes it to
        // setQuestionManager.
        return new QuestionManagerLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        setQuestionManager(loader, (QuestionNavigator)result);
    }

    /**
     * Takes the loader result unless Submit or Continue has already made a navigator, which a
     * fresh one at -1 must not replace. The intro screen already on display is left as is.
     */
    public void setQuestionManager(Loader loader, QuestionNavigator manager) {
        if (this.questionManager == null)
            this.questionManager = manager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userPrefs = new PreferenceStore(getActivity());
        // After recreation the saved navigator's enabled flag decides whether the question screen
        // or its answers return.
        if ((savedInstanceState!=null) && savedInstanceState.containsKey("questionManager")) {
            questionManager = (QuestionNavigator) savedInstanceState.getSerializable("questionManager");
            if (questionManager.isEnabled()) {
                // showState and the position bookkeeping overwrite the stored position, so the
                // value read first is written back afterwards.
                int lastPos = questionManager.loadLastPosition(getActivity());
                showState(questionManager.currentQuestion());
                questionManager.saveLastPosition(getActivity(), lastPos);
            } else {
                int lastPos = questionManager.loadLastPosition(getActivity());
                showAnswers(questionManager.currentQuestion());
                questionManager.saveLastPosition(getActivity(), lastPos);
            }
        } else {
            // On first start a navigator loads in the background while the intro shows; forceLoad
            // is needed because the loader does not override onStartLoading, so initLoader alone
            // would not start it.
            getLoaderManager().initLoader(0, null, this).forceLoad();
            showEnterQuestions();
        }
        // Without a navigator yet there is no group to move on from, so the intro stays.
        if (((MainActivity)getActivity()).consumeUpdateFlag() && questionManager != null) {
            GroupInfo groupData = questionManager.next();
            showState(groupData);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before a navigator exists, so a recreated fragment starts the loader
        // again.
        if (questionManager != null) {
            outState.putSerializable("questionManager", questionManager);
        }
        super.onSaveInstanceState(outState);
    }
}
