// Stand-in for the Tencent COS SDK (not served here): the storage answered with an error (e.g. no such key).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
