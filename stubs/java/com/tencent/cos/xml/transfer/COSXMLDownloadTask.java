// Stand-in for the Tencent COS SDK (not served here): a running download (see COSXMLTask).
package com.tencent.cos.xml.transfer;

public class COSXMLDownloadTask extends COSXMLTask {
}
