/*
 * Runs when restore is confirmed. It shows the progress bar, closes the course database and
 * rebuilds the local file name from the key. It then downloads the backup object onto that file's
 * path, and DownloadResultListener reports the result to the activity's handler.
 */
package cn.welnerel.study;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;

import com.tencent.cos.xml.transfer.COSXMLDownloadTask;

import app.study.DownloadResultListener;

import java.io.File;

public class RestoreConfirmListener implements DialogInterface.OnClickListener {
    public final RestoreClickListener listener;

    public RestoreConfirmListener(RestoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        listener.activity.progressBar.setVisibility(View.VISIBLE);
        String key = listener.dataKey;
        Handler handler = listener.activity.handler;
        SQLiteDatabase db = SystemData.userDb;
        // Closed so the download replaces the file while no connection holds it; a null database
        // is skipped.
        if (db != null && db.isOpen()) db.close();

        // Cuts the key at its first "id" and adds ".db", so "mathid2" gives "math.db".
        String restoredFileName = key.substring(0, key.indexOf("id")) + ".db";
        File localDbFile = SystemData.appContext.getDatabasePath(restoredFileName);
        String saveAsPath = localDbFile.getAbsolutePath();
        // Keeps only the directory, for example ".../databases/math.db" gives ".../databases/",
        // because download takes folder and file name separately.
        String saveAsPrefix = saveAsPath.substring(0, saveAsPath.indexOf(restoredFileName)); //remove file name from all path.
        String bucketName = "exercise-APPID";
        String objectKey = "userdata/" + key;
        ////upload has appended prefix "userdata/".

        COSXMLDownloadTask downloader = SystemData.transferManager.download(SystemData.appContext,bucketName,objectKey,saveAsPrefix,restoredFileName);
        downloader.setCosXmlResultListener(new DownloadResultListener(handler));
    }
}
