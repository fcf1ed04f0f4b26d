/*
 * Handles the result of uploading course data to storage. Whether the upload fails or succeeds, it
 * reopens the user database at the given path in read-write mode into SystemData.userDb, then
 * posts a message to the handler. Both messages use what 2. arg1 is 0 on failure and 1 on success,
 * and obj carries the text shown to the user.
 */
package app.study;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import cn.welnerel.study.SystemData;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class DatabaseOpenListener implements CosXmlResultListener {
    public final String dbPath;
    public final Handler handler;

    public DatabaseOpenListener(String userDbPath, Handler handler) {
        this.dbPath = userDbPath;
        this.handler = handler;
    }

    @Override
    public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
        // The database is reopened before the message is sent, so the handler can use
        // SystemData.userDb as soon as it runs.
        SystemData.userDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = 0;
        message.obj = "上传课程数据失败，请重新打开软件，再上传一次，或联系客服。";
        handler.sendMessage(message);
    }

    @Override
    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
        SystemData.userDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = 1;
        message.obj = "已成功上传课程数据。";
        handler.sendMessage(message);
    }
}
