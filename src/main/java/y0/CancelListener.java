/*
 * Dialog button listener that continues the startup through WelcomeActivity.updateSystemDb and
 * stores nothing about the offered version.
 */
package y0;

import android.content.DialogInterface;

import cn.welnerel.study.WelcomeActivity;

// 下次提醒：本次不升级，继续启动。
public final class CancelListener implements DialogInterface.OnClickListener {

    public final WelcomeActivity activity;

    public CancelListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.updateSystemDb();
    }
}
