/*
 * Dialog button handler that ends the whole process with System.exit(0); the activity passed to
 * the constructor is not kept.
 */
package app.study;

import android.content.DialogInterface;

import cn.welnerel.study.MyCourseActivity;

public class ExitAppListener implements DialogInterface.OnClickListener {
    public ExitAppListener(MyCourseActivity myCourseActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
