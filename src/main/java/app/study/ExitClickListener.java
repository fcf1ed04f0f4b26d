/*
 * When the dialog button is pressed, calls SystemData.logout and then finishes the activity given
 * at construction, in that order.
 */
package app.study;

import android.content.DialogInterface;

import cn.welnerel.study.MyCourseActivity;
import cn.welnerel.study.SystemData;

// 对话框按钮监听器：调用SystemData.logout()后关闭界面。
public class ExitClickListener implements DialogInterface.OnClickListener {

    public final MyCourseActivity activity;

    public ExitClickListener(MyCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SystemData.logout();

        activity.finish();
    }
}
