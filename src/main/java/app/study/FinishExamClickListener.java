/*
 * Dialog button handler that finishes the exam activity it was given, whatever button it is
 * attached to, since the which argument is not read.
 */
package app.study;

import android.content.DialogInterface;

import cn.welnerel.study.ExaminationYYTLHHActivity;

public final class FinishExamClickListener implements DialogInterface.OnClickListener {

    public final ExaminationYYTLHHActivity activity;

    public FinishExamClickListener(ExaminationYYTLHHActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
