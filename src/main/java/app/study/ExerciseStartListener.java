/*
 * Click handler that asks the host's activity to move to a random question. The host must live in
 * an ExerciseActivity, or the cast throws.
 */
package app.study;

import android.view.View;

import cn.welnerel.study.ExerciseActivity;

public final class ExerciseStartListener implements View.OnClickListener {

    public final AudioQuestionFragment host;

    public ExerciseStartListener(AudioQuestionFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ((ExerciseActivity)host.activity).goToRandomQuestion();
    }
}
