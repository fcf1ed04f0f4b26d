/*
 * Dialog button handler that finishes the examination activity, whichever button it is attached
 * to.
 */
package app.study;

import android.content.DialogInterface;

import cn.welnerel.study.ExaminationActivity;

public class FinishDialogListener implements DialogInterface.OnClickListener{
    public final ExaminationActivity activity;
    public FinishDialogListener(ExaminationActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
