/*
 * Collects the text of one to three blanks of a FillBlankWidget into the AnswerQuestion's answer
 * list and has the question check it. For type 1 it then shows the result, updates the statistics
 * and moves on after a correct answer. For type 2 it reports only the first submission to the
 * widget's listener.
 */
package app.study;

import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.ExerciseActivity;
import cn.welnerel.study.R;

/**
 * The submit button of a FillBlankWidget: one answer per blank, as many as the category says.
 */
public final class FillAnswerClickListener implements View.OnClickListener {
    public final FillBlankWidget widget;

    public FillAnswerClickListener(FillBlankWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View v) {
        AnswerQuestion question = widget.question;
        boolean first = question.userAnswer == null;
        // The last two digits of the category give the number of blanks: 302 gives 2. Any value
        // other than 1 or 2, including 0, reads all three blanks.
        int counts = question.category % 100;
        // The list is cleared first, so a repeated submission replaces the earlier answers instead
        // of appending to them.
        question.answers.clear();
        question.answers.add(widget.blank1.getText().toString());
        if (counts != 1) question.answers.add(widget.blank2.getText().toString());
        if (counts != 1 && counts != 2) question.answers.add(widget.blank3.getText().toString());
        question.checkAnswer();
        if (question.type == 1) {
            if (question.resultState == 1) {
                widget.resultIcon.setImageResource(R.drawable.right);
                Toast.makeText(widget.activity, "回答正确！", Toast.LENGTH_SHORT).show();
            } else {
                widget.resultIcon.setImageResource(R.drawable.error);
            }
            question.updateStats();
            widget.refreshStats();
            if (question.resultState == 1) ((ExerciseActivity) widget.activity).goToNextQuestion();
        } else if (question.type == 2 && first && widget.listener != null) {
            // This listener fills userAnswer nowhere else, so setting it to the empty string is
            // what stops later taps from counting as the first.
            question.userAnswer = "";
            widget.listener.onFirstAnswer();
        }
    }
}
