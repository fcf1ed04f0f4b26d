// Stand-in for the Tencent COS SDK (not served here): a result with the object's headers (lower-case names).
package com.tencent.cos.xml.model;

import java.util.List;
import java.util.Map;

public class CosXmlResult {
    public Map<String, List<String>> headers;
}
