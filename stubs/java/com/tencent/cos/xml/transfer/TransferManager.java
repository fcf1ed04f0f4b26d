// Stand-in for the Tencent COS SDK (not served here). download() copies the object (a file under the folder
// named by cos.root, see CosXmlService) to saveDir/savedFileName (default: the key's last part) on a thread of
// its own, after download() returns. The copy goes through a temporary file of its own, so a failure leaves no
// file and downloads of the same object at once do not clash.
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferManager {
    public final CosXmlService service;
    public final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /**
     * In this stub the context is not used and the bucket only labels the request, unlike the COS
     * SDK, which fetches the object from that bucket over the network.
     */
    public COSXMLDownloadTask download(Context context, String bucket, final String cosPath, final String saveDir,
                                       String savedFileName) {
        final COSXMLDownloadTask task = new COSXMLDownloadTask();
        final CosXmlRequest request = new CosXmlRequest(bucket, cosPath);
        final String name = savedFileName != null ? savedFileName : cosPath.substring(cosPath.lastIndexOf('/') + 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File source;
                try {
                    source = CosXmlService.objectFile(cosPath);
                } catch (CosXmlClientException e) {
                    task.finish(request, null, e, null);
                    return;
                }
                if (!source.isFile()) {
                    task.finish(request, null, null, new CosXmlServiceException("NoSuchKey " + cosPath));
                    return;
                }
                File target = new File(saveDir, name);
                File part = null;
                long total = source.length();
                long done = 0;
                try {
                    target.getParentFile().mkdirs();
                    part = File.createTempFile("cos-" + name, ".part", target.getParentFile());
                    try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[65536];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            task.progress(done, total);
                        }
                    }
                    Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException e) {
                    if (part != null) {
                        part.delete();
                    }
                    task.finish(request, null, new CosXmlClientException(e.toString()), null);
                    return;
                }
                CosXmlResult result = new CosXmlResult();
                result.headers = CosXmlService.headersOf(target);
                task.finish(request, result, null, null);
            }
        }).start();
        return task;
    }
}
