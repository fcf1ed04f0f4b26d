package p3;

import com.tencent.cos.xml.CredentialProvider;

/**
 * The credential provider handed to CosXmlService. The storage used here is local and needs no keys.
 */
public class LocalCredentialProvider implements CredentialProvider {
}
