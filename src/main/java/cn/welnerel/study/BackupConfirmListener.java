/*
 * Runs when the backup dialog is confirmed. It shows the activity's progress bar and closes the
 * open course database. It then starts an asynchronous upload of that database file to cloud
 * storage, giving the local path and the activity's handler to DatabaseOpenListener.
 */
package cn.welnerel.study;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.tencent.cos.xml.model.object.PutObjectRequest;

import app.study.DatabaseOpenListener;

public class BackupConfirmListener implements DialogInterface.OnClickListener {
    public final BackupClickListener listener;

    public BackupConfirmListener(BackupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        //start progress bar
        listener.activity.progressBar.setVisibility(View.VISIBLE);
        String key = listener.dataKey;
        Handler handler = listener.activity.handler;

        // The "userdata/" prefix matches the keys used by the activity's metadata request and by
        // the restore download.
        String objectKey = "userdata/" + key;
        //upload local db file to COS sever
        String bucketName = "exercise-APPID";
        String localPath = SystemData.appContext.getDatabasePath(SystemData.currentCourse.dbFileName).getAbsolutePath();

        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, localPath);
        // Closing first keeps the database from being written while its file uploads; the
        // activity's handler reopens it on a message whose what is 1.
        if (SystemData.userDb.isOpen()) SystemData.userDb.close();
        SystemData.cosService.putObjectAsync(putObjectRequest, new DatabaseOpenListener(localPath, handler));
    }


}
