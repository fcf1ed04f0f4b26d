/*
 * Reads which option checkboxes of a QuestionWidget are ticked, turns them into an answer string
 * and has the widget's ChoiceQuestion check it. For type 1 questions it shows the result icon,
 * updates and refreshes the statistics, and moves the ExerciseActivity on after a correct answer.
 * For type 2 questions it only reports the first answer, through the widget's callback.
 */
package app.study;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.welnerel.study.ExerciseActivity;
import cn.welnerel.study.R;

/**
 * The submit button of a QuestionWidget: the checked options' letters, in order, are the answer.
 */
public final class CheckAnswerClickListener implements View.OnClickListener {
    public final QuestionWidget widget;

    public CheckAnswerClickListener(QuestionWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View v) {
        ChoiceQuestion question = widget.question;
        // Read before userAnswer is overwritten below, so it is true only on the first submission.
        boolean first = question.userAnswer == null;
        String answer = "";
        int count = question.options.size();
        // Option i's checkbox is child 2*i+1 of optionGroup, and letters are appended in option
        // order: ticking options 0 and 2 of four gives "AC", and ticking none gives the empty
        // string.
        for (int i = 0; i < count; i++) {
            if (((CheckBox) widget.optionGroup.getChildAt(2 * i + 1)).isChecked()) answer += (char) ('A' + i);
        }
        question.userAnswer = answer;
        question.checkAnswer();
        if (question.type == 1) {
            if (question.resultState == 1) {
                widget.resultImage.setImageResource(R.drawable.right);
                Toast.makeText(widget.activity, "回答正确！", Toast.LENGTH_SHORT).show();
            } else {
                widget.resultImage.setImageResource(R.drawable.error);
            }
            question.updateStats();
            widget.refreshStats();
            if (question.resultState == 1) ((ExerciseActivity) widget.activity).goToNextQuestion();
        } else if (question.type == 2 && first && widget.firstAnswerCallback != null) {
            widget.firstAnswerCallback.onFirstAnswer();
        }
    }
}
