// Stand-in for the Tencent COS SDK (not served here): the credential provider handed to CosXmlService. The
// local bucket needs no credentials, so it has no members.
package com.tencent.cos.xml;

public interface CredentialProvider {
}
