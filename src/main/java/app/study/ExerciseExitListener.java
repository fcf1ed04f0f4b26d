/*
 * Dialog button handler that finishes the exercise activity, whichever button it is attached to.
 */
package app.study;

import android.content.DialogInterface;

import cn.welnerel.study.ExerciseActivity;

public final class ExerciseExitListener implements DialogInterface.OnClickListener {

    public final ExerciseActivity activity;

    public ExerciseExitListener(ExerciseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
