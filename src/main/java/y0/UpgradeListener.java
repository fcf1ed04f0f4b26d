/*
 * Dialog button listener that starts downloading study.apk through SystemData.downloadFile, naming
 * message 25 on the activity's handler as the completion signal. It does not continue the startup
 * itself.
 */
package y0;

import android.content.DialogInterface;

import cn.welnerel.study.SystemData;
import cn.welnerel.study.WelcomeActivity;

// 升级：下载新的安装包，下载完成后（消息25）安装。
public final class UpgradeListener implements DialogInterface.OnClickListener {

    public final WelcomeActivity activity;

    public UpgradeListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SystemData.downloadFile("study.apk", null, activity.messageHandler, 25);
    }
}
