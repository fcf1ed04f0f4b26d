// Stand-in for the Tencent COS SDK (not served here): a running transfer. The outcome is kept until a result
// listener is set, so a listener set after download() returns still hears it, once.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class COSXMLTask {
    private CosXmlResultListener resultListener;
    private CosXmlProgressListener progressListener;
    private boolean finished;
    private CosXmlRequest request;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            resultListener = listener;
            if (!finished) {
                return;
            }
        }
        deliver(listener);
    }

    public synchronized void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    void progress(long complete, long target) {
        CosXmlProgressListener listener;
        synchronized (this) {
            listener = progressListener;
        }
        if (listener != null && target > 0) {
            listener.onProgress(complete, target);
        }
    }

    void finish(CosXmlRequest request, CosXmlResult result, CosXmlClientException clientException,
                CosXmlServiceException serviceException) {
        CosXmlResultListener listener;
        synchronized (this) {
            this.request = request;
            this.result = result;
            this.clientException = clientException;
            this.serviceException = serviceException;
            finished = true;
            listener = resultListener;
        }
        if (listener != null) {
            deliver(listener);
        }
    }

    private void deliver(CosXmlResultListener listener) {
        if (result != null) {
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, clientException, serviceException);
        }
    }
}
