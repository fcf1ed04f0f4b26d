/*
 * Receives the finish callback of one cloud download and turns it into one message on the task's
 * Handler. The message's what is the task's msg code, arg1 is 1 for success or 0 for failure, and
 * obj is the file name. Before reporting a finished database download, it deletes the SQLite side
 * files left beside it.
 */
package cn.welnerel.study;

import android.os.Message;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

public class DownloadListener implements CosXmlResultListener {
    public final DownloadTask task;
    /**
     * The file name split on dots, as DownloadTask produced it, so parts[1] is the extension that
     * decided the target folder.
     */
    public final String[] parts;

    public DownloadListener(DownloadTask downloadTask, String[] names) {
        this.task = downloadTask;
        this.parts = names;
    }

    @Override // CosXmlResultListener
    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
        // 删除数据库缓存文件
        if (parts[1].equals("db")) {
            // Without its stale -shm and -wal companions, SQLite won't apply a leftover
            // write-ahead log from the old file to the newly downloaded database.
            File file = SystemData.appContext.getDatabasePath(this.task.fileName + "-shm");
            if (file.exists()) {
                file.delete();
            }
            file = SystemData.appContext.getDatabasePath(this.task.fileName + "-wal");
            if (file.exists()) {
                file.delete();
            }
        }

        // A null handler means the caller wants no result, so the download finishes silently.
        if (this.task.handler != null) {
            Message message = Message.obtain();
            message.what = this.task.msg;
            message.arg1 = 1;
            message.obj = this.task.fileName;
            this.task.handler.sendMessage(message);
        }
    }

    @Override // CosXmlResultListener
    public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
        if (this.task.handler != null) {
            Message message = Message.obtain();
            message.what = this.task.msg;
            message.arg1 = 0;
            message.obj = this.task.fileName;
            this.task.handler.sendMessage(message);
        }
    }
}
