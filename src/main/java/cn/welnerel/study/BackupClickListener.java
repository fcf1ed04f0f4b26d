/*
 * Asks the user to confirm a course-data upload in a dialog. Only the positive button goes on,
 * passing this listener to BackupConfirmListener, which reads the activity and dataKey from it.
 */
package cn.welnerel.study;

import android.app.AlertDialog;
import android.view.View;

public class BackupClickListener implements View.OnClickListener { //上传
    public final BackupMyCourseDataActivity activity;
    /**
     * The activity also passes this key to RestoreClickListener, so backup and restore use the
     * same cloud object.
     */
    public final String dataKey; //下载客户的Key和上传服务器的key相同。

    public BackupClickListener(BackupMyCourseDataActivity activity, String dataKey) {
        this.activity = activity;
        this.dataKey = dataKey;
    }

    @Override
    public void onClick(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("备份课程数据")
                .setMessage("将“本课程做题记录、笔记等数据”上传至服务器，" +
                        "会覆盖上次备份的数据，且不可恢复。\n\n你确定要上传课程数据？")
                .setPositiveButton("是的", new BackupConfirmListener(this))
                .setNegativeButton("不了", null)
                .create();
        alertDialog.show();
    }
}
