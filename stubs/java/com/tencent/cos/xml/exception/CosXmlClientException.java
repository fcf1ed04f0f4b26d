// Stand-in for the Tencent COS SDK (not served here): a client-side failure of a request.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
