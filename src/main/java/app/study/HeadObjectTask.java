/*
 * Asks the COS service for an object's metadata asynchronously and reports back through a Handler
 * with the given what code. On success, arg1 is 1 and obj is the content-length header value as a
 * string. On failure, arg1 is 0 and obj is the object key. Without a network connection it returns
 * without sending any message.
 */
package app.study;

import android.os.Handler;
import android.os.Message;

import cn.welnerel.study.SystemData;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;

/**
 * 获取文件基本信息
 */
public class HeadObjectTask implements Runnable {
	public final String objectKey;
	public final String pathPrefix;
	public final Handler handler;
	public final int what;

	public HeadObjectTask(String objectKey, String pathPrefix, Handler handler, int what) {
		this.objectKey = objectKey;
		this.pathPrefix = pathPrefix;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		if (!SystemData.isNetworkAvailable()) {
			return;
		}
		objectKey.split("\\.");
		String pathString;
		// Registration decides the folder. For prefix "audio" and key "a.mp3", the path is
		// audio/a.mp3 when registered and audioj/a.mp3 otherwise. With no prefix, the key is used
		// as it stands.
		if (pathPrefix != null) {
			if (SystemData.getRegistration()) {
				pathString = pathPrefix + "/" + objectKey;
			} else {
				pathString = pathPrefix + "j/" + objectKey;
			}
		} else {
			pathString = objectKey;
		}
		HeadObjectRequest headObjectRequest = new HeadObjectRequest("exercise-APPID", pathString);

		//异步获取元数据
		SystemData.cosService.headObjectAsync(headObjectRequest, new CosXmlResultListener() {
			@Override
			public void onSuccess(CosXmlRequest request, CosXmlResult result) {
				HeadObjectResult headObjectResult = (HeadObjectResult) result;
				// A null handler means no reply is wanted, but the request still runs.
				if (handler != null) {
					Message message = Message.obtain();
					message.what = what;
					message.arg1 = 1;
					// The first value of the lower-case content-length header is sent unparsed, as
					// a String.
					message.obj = headObjectResult.headers.get("content-length").get(0);
					handler.sendMessage(message);
				}
			}

			// 请求失败
			@Override
			public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
				if (handler != null) {
					Message message = Message.obtain();
					message.what = what;
					message.arg1 = 0;
					message.obj = objectKey;
					handler.sendMessage(message);
				}
			}
		});
	}
}
