/*
 * Records what the user types into the blank as the question's answer. On the first edit of a type
 * 2 question it also fires the first-answer callback, counts one attempt and saves the stats.
 */
package app.study;

import android.text.Editable;
import android.text.TextWatcher;


public class BlankTextWatcher implements TextWatcher {

    public final FillBlankQuestionView view;

    public BlankTextWatcher(FillBlankQuestionView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // userAnswer is null only before the first edit, so the callback and the totalCount
        // increment run once per question. Later edits only overwrite the stored text.
        if (view.question.userAnswer == null && view.question.type == 2) {
            view.firstAnswerListener.onFirstAnswer();
            view.question.totalCount++;
            view.question.updateStats();
        }
        view.question.userAnswer = s.toString();
    }
}
