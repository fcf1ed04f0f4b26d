/*
 * Dialog button listener that records the offered package's name and count through
 * SystemData.setSkippedVersion. The record is written first, and then the startup continues with
 * updateSystemDb.
 */
package y0;

import android.content.DialogInterface;

import app.study.ExamItem;
import cn.welnerel.study.SystemData;
import cn.welnerel.study.WelcomeActivity;

// 跳过：记住跳过的版本，不再提醒这个版本，继续启动。
public final class SkipUpdateListener implements DialogInterface.OnClickListener {

    public final WelcomeActivity activity;
    public final ExamItem updatePackage;

    public SkipUpdateListener(WelcomeActivity activity, ExamItem updatePackage) {
        this.activity = activity;
        this.updatePackage = updatePackage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SystemData.setSkippedVersion(updatePackage.name, updatePackage.count);
        activity.updateSystemDb();
    }
}
