// Stand-in for the Tencent COS SDK (not served here): headers content-length and last-modified (RFC 1123).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class HeadObjectResult extends CosXmlResult {
}
