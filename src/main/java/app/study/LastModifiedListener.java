/*
 * Handles a HEAD request on a backup object. It turns the Last-Modified header into a Chinese date
 * text and posts it with what 3. arg1 is 1 when the header is found. It is 0 when the request
 * fails or the header map or key is missing, and then obj holds an error text.
 */
package app.study;

import android.os.Handler;
import android.os.Message;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.HeadObjectResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LastModifiedListener implements CosXmlResultListener{

    public final Handler handler;

    public LastModifiedListener(Handler handler){
        this.handler = handler;
    }

    @Override
    public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = 0;
        message.obj = "没有备份文件";
        handler.sendMessage(message);
    }

    @Override
    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
        // The cast requires that this listener is registered only for HEAD object requests.
        HeadObjectResult headResult = (HeadObjectResult)result;
        Message message = Message.obtain();
        message.what = 3;

        String dateTime = "服务器发生错误";
        Map<String, List<String>> headers = headResult.headers;
        if(headers != null) {
            // The lookup uses this exact lowercase key and takes the first value.
            List<String> times = headers.get("last-modified");
            if (times != null) {
                dateTime = times.get(0);
                // The header is parsed with English day and month names and its own zone, then
                // formatted in the device's default time zone. Month, day and hour follow the
                // second pattern, with month and day left unpadded.
                SimpleDateFormat httpFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
                try {
                    dateTime = displayFormat.format(httpFormat.parse(dateTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                message.arg1 = 1;
            } else {
                message.arg1 = 0;
                dateTime = "服务器发生错误";
            }
        } else {
            message.arg1 = 0;
            dateTime = "服务器发生错误";
        }
        message.obj = dateTime;
        handler.sendMessage(message);
    }
}
