/* Stand-in for the app's native-lib (the licence check of SystemData). It always refuses: getRegistration()
 * answers false, setCode keeps nothing and decrypt decodes nothing (it returns null). */
#include <jni.h>

JNIEXPORT void JNICALL Java_cn_welnerel_study_SystemData_setCode(JNIEnv *env, jclass cls, jstring userId,
        jstring baseKey, jstring expirationDate, jstring name, jstring signature, jstring info, jbyteArray data) {
}

JNIEXPORT jbyteArray JNICALL Java_cn_welnerel_study_SystemData_decrypt(JNIEnv *env, jclass cls, jbyteArray buffer) {
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_cn_welnerel_study_SystemData_getRegistration(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}
