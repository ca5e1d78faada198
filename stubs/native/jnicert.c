/* Stand-in for the jnicert native library of jni.JNIInterface (Windows CryptoAPI): see forward.h. */
#include "forward.h"

JNIEXPORT jbyteArray JNICALL Java_jni_JNIInterface_getPrivateKeyAlias(JNIEnv *env, jobject self, jstring store, jstring alias)
{ FORWARD(jbyteArray, Object, "getPrivateKeyAlias", "(Ljava/lang/String;Ljava/lang/String;)[B", store, alias) }

JNIEXPORT jbyteArray JNICALL Java_jni_JNIInterface_getCertificateAlias(JNIEnv *env, jobject self, jstring store, jstring alias)
{ FORWARD(jbyteArray, Object, "getCertificateAlias", "(Ljava/lang/String;Ljava/lang/String;)[B", store, alias) }

JNIEXPORT jobjectArray JNICALL Java_jni_JNIInterface_getCertificatesEncoded(JNIEnv *env, jobject self, jstring store)
{ FORWARD(jobjectArray, Object, "getCertificatesEncoded", "(Ljava/lang/String;)[Ljava/lang/String;", store) }

JNIEXPORT jboolean JNICALL Java_jni_JNIInterface_canGetCrl(JNIEnv *env, jobject self, jstring url)
{ FORWARD(jboolean, Boolean, "canGetCrl", "(Ljava/lang/String;)Z", url) }

JNIEXPORT jint JNICALL Java_jni_JNIInterface_getCrlRevocationStatus(JNIEnv *env, jobject self, jbyteArray encoded)
{ FORWARD(jint, Int, "getCrlRevocationStatus", "([B)I", encoded) }

JNIEXPORT jobjectArray JNICALL Java_jni_JNIInterface_getAliasList(JNIEnv *env, jobject self, jstring store)
{ FORWARD(jobjectArray, Object, "getAliasList", "(Ljava/lang/String;)[Ljava/lang/String;", store) }
