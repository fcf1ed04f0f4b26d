/*
 * Reports the end of a storage download to a handler. The message uses what 1, with arg1 set to 1
 * on success or 0 on failure, and user-facing text in obj.
 */
package app.study;

import android.os.Handler;
import android.os.Message;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class DownloadResultListener implements CosXmlResultListener {
    public final Handler handler;

    public DownloadResultListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
        // As on success, a null handler is sent nothing.
        if(handler != null) {
            // Message.obtain hands out a pooled instance that the receiving looper recycles after
            // dispatch, so the message must not be touched after sendMessage.
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = 0;
            message.obj = "下载失败。";
            handler.sendMessage(message);
        }
    }

    @Override
    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
        // The success path uses the same what value as the failure path, so receivers tell the two
        // apart only by arg1.
        if(handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = 1;
            message.obj = "下载成功，请继续使用。";
            handler.sendMessage(message);
        }
    }
}
