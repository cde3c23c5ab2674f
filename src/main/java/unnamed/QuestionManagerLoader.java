/*
 * Builds a QuestionNavigator on a loader thread for AssessFragment, which must call forceLoad
 * because no start-loading hook is overridden here.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

class QuestionManagerLoader extends AsyncTaskLoader {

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
