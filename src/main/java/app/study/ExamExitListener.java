/*
 * Dialog button handler that, for whichever button it is attached to, calls
 * SystemData.requestPermissions with the examination activity and does not close anything itself.
 */
package app.study;

import android.content.DialogInterface;

import cn.welnerel.study.ExaminationYYTLHHActivity;
import cn.welnerel.study.SystemData;

public final class ExamExitListener implements DialogInterface.OnClickListener {

    public final ExaminationYYTLHHActivity activity;

    public ExamExitListener(ExaminationYYTLHHActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SystemData.requestPermissions(activity);
    }
}
