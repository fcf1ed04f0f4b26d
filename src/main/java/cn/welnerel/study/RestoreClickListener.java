/*
 * Asks the user to confirm overwriting the current course data with the stored backup. Only the
 * positive button goes on, through RestoreConfirmListener, which reads the activity and dataKey
 * from this listener.
 */
package cn.welnerel.study;

import android.app.AlertDialog;
import android.view.View;

public class RestoreClickListener implements View.OnClickListener  {
    public final BackupMyCourseDataActivity activity;
    public final String dataKey; //既是下载客户的key，也是上传到服务器上的 key。

    public RestoreClickListener(BackupMyCourseDataActivity activity, String dataKey) {
        this.activity = activity;
        this.dataKey = dataKey;
    }

    @Override
    public void onClick(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("恢复课程数据")
                .setMessage("将使用您之前备份的“本课程做题记录、笔记等数据”，覆盖当前的数据，且不可恢复。\n\n你确定要恢复课程数据？")
                .setPositiveButton("是的", new RestoreConfirmListener(this))
                .setNegativeButton("不了", null)
                .create();
        alertDialog.show();
    }
}
