package unnamed;

import android.content.Context;

/**
 * Builds the navigator off the main thread. The result reaches AssessFragment.onLoadFinished.
 */
class QuestionManagerLoader extends BaseLoader {

    public QuestionManagerLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return createQuestionManager();
    }

    public QuestionNavigator createQuestionManager() {
        return new QuestionNavigator(getContext());
    }
}
