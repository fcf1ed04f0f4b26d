// Stand-in for the Tencent COS SDK (not served here): bytes transferred so far of a total (> 0).
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
