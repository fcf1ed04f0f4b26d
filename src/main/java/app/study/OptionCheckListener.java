package app.study;

import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import cn.welnerel.study.R;

public final class OptionCheckListener implements View.OnClickListener {
    public final QuestionWidget controller;

    public OptionCheckListener(QuestionWidget controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        QuestionWidget controller = this.controller;
        // A checked option gets a yellow background, and resource 0 clears it again on uncheck.
        if(((CheckBox)view).isChecked()) {
            view.setBackgroundColor(ContextCompat.getColor(controller.activity,R.color.colorYellow));
        } else {
            view.setBackgroundResource(0);
        }
        Question question = controller.question;
        // Only for type 2, and only on the first click: setting userAnswer to "" makes later
        // clicks skip this branch, so the listener is told once per question.
        if(question.userAnswer == null && question.type == 2) {
            question.userAnswer = "";
            controller.firstAnswerCallback.onFirstAnswer();
        }
    }
}
