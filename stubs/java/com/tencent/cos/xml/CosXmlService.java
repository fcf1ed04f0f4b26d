// Stand-in for the Tencent COS SDK (not served here). The bucket is the folder named by the system property
// cos.root, whatever bucket name a request gives; object keys are paths in that folder. Each request runs on
// its own thread and reports to its listener afterwards; a missing object ends in onFail.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CosXmlService {
    public final Context context;
    public final CosXmlServiceConfig config;

    /**
     * The provider is ignored in this stub, unlike the COS SDK, which uses the credentials it
     * supplies to sign each request.
     */
    public CosXmlService(Context context, CosXmlServiceConfig config, CredentialProvider provider) {
        this.context = context;
        this.config = config;
    }

    /** The object's file in the bucket folder; throws when cos.root is unset or the key leaves the folder. */
    public static File objectFile(String key) throws CosXmlClientException {
        String root = System.getProperty("cos.root");
        if (root == null) {
            throw new CosXmlClientException("cos.root is not set");
        }
        try {
            File base = new File(root).getCanonicalFile();
            File file = new File(base, key).getCanonicalFile();
            if (!file.toPath().startsWith(base.toPath())) {
                throw new CosXmlClientException("bad key " + key);
            }
            return file;
        } catch (IOException e) {
            throw new CosXmlClientException(e.toString());
        }
    }

    /** The headers an object answers with: content-length and last-modified (RFC 1123). */
    public static Map<String, List<String>> headersOf(File file) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("content-length", Collections.singletonList(String.valueOf(file.length())));
        headers.put("last-modified", Collections.singletonList(format.format(new Date(file.lastModified()))));
        return headers;
    }

    public void headObjectAsync(final HeadObjectRequest request, final CosXmlResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = objectFile(request.cosPath);
                    if (!file.isFile()) {
                        listener.onFail(request, null, new CosXmlServiceException("NoSuchKey " + request.cosPath));
                        return;
                    }
                    HeadObjectResult result = new HeadObjectResult();
                    result.headers = headersOf(file);
                    listener.onSuccess(request, result);
                } catch (CosXmlClientException e) {
                    listener.onFail(request, e, null);
                }
            }
        }).start();
    }

    public void putObjectAsync(final PutObjectRequest request, final CosXmlResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = objectFile(request.cosPath);
                    file.getParentFile().mkdirs();
                    Files.copy(new File(request.srcPath).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    CosXmlResult result = new CosXmlResult();
                    result.headers = headersOf(file);
                    listener.onSuccess(request, result);
                } catch (CosXmlClientException e) {
                    listener.onFail(request, e, null);
                } catch (IOException e) {
                    listener.onFail(request, new CosXmlClientException(e.toString()), null);
                }
            }
        }).start();
    }
}
