/*
 * Turns a tap on one option row of a QuestionView into a single-letter answer and has the
 * QuestionData check it. For type 1 it then shows the result and statistics and moves on after a
 * correct answer; for type 2 it reports the first answer through the view's callback.
 */
package app.study;

import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.ExerciseActivity;
import cn.welnerel.study.R;

/**
 * A tap on an option of a QuestionView answers the question with that option's letter.
 */
public final class ExerciseOptionClickListener implements View.OnClickListener {
    public final QuestionView view;

    public ExerciseOptionClickListener(QuestionView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        QuestionData question = view.question;
        // Read before the answer is overwritten, so only the first tap counts as first.
        boolean first = question.userAnswer == null;
        // Option i is child 2*i+1 of the group, after its divider.
        question.userAnswer = String.valueOf((char) ('A' + (view.optionGroup.indexOfChild(v) - 1) / 2));
        question.checkAnswer();
        if (question.type == 1) {
            if (question.resultState == 1) {
                view.resultIcon.setImageResource(R.drawable.right);
                Toast.makeText(view.activity, "回答正确！", Toast.LENGTH_SHORT).show();
            } else {
                view.resultIcon.setImageResource(R.drawable.error);
            }
            question.updateStats();
            view.updateStats();
            if (question.resultState == 1) ((ExerciseActivity) view.activity).goToNextQuestion();
        } else if (question.type == 2 && first && view.firstAnswerCallback != null) {
            view.firstAnswerCallback.onFirstAnswer();
        }
    }
}
