/* Stand-in for the JCAPI native library (Windows CryptoAPI): see forward.h. */
#include "forward.h"

JNIEXPORT jobjectArray JNICALL Java_com_bridevia_jcapi_CoreUtilJNI_getMSCSP(JNIEnv *env, jobject self)
{ FORWARD(jobjectArray, Object, "getMSCSP", "()[Ljava/lang/String;", NULL) }

JNIEXPORT jobjectArray JNICALL Java_com_bridevia_jcapi_CoreUtilJNI_getMSSupportedPKCS11CSPs(JNIEnv *env, jobject self)
{ FORWARD(jobjectArray, Object, "getMSSupportedPKCS11CSPs", "()[Ljava/lang/String;", NULL) }

JNIEXPORT jobjectArray JNICALL Java_com_bridevia_jcapi_CoreUtilJNI_getMSPKCS11TokenInfo(JNIEnv *env, jobject self, jstring csp)
{ FORWARD(jobjectArray, Object, "getMSPKCS11TokenInfo", "(Ljava/lang/String;)[Ljava/lang/String;", csp) }

JNIEXPORT jobjectArray JNICALL Java_com_bridevia_jcapi_CoreKeyStoreJNI_aliases(JNIEnv *env, jclass self, jstring store, jboolean keys)
{ FORWARD(jobjectArray, Object, "aliases", "(Ljava/lang/String;Z)[Ljava/lang/String;", store, keys) }

JNIEXPORT jboolean JNICALL Java_com_bridevia_jcapi_CoreKeyStoreJNI_isKeyEntry(JNIEnv *env, jclass self, jstring alias)
{ FORWARD(jboolean, Boolean, "isKeyEntry", "(Ljava/lang/String;)Z", alias) }

JNIEXPORT jbyteArray JNICALL Java_com_bridevia_jcapi_CoreKeyStoreJNI_getCertificate(JNIEnv *env, jclass self, jstring alias)
{ FORWARD(jbyteArray, Object, "getCertificate", "(Ljava/lang/String;)[B", alias) }

JNIEXPORT jobjectArray JNICALL Java_com_bridevia_jcapi_CoreKeyStoreJNI_getKey(JNIEnv *env, jclass self, jstring alias)
{ FORWARD(jobjectArray, Object, "getKey", "(Ljava/lang/String;)[[B", alias) }

JNIEXPORT jintArray JNICALL Java_com_bridevia_jcapi_CoreSignatureJNI_hashInit(JNIEnv *env, jclass self, jstring alg)
{ FORWARD(jintArray, Object, "hashInit", "(Ljava/lang/String;)[I", alg) }

JNIEXPORT void JNICALL Java_com_bridevia_jcapi_CoreSignatureJNI_hashUpdate(JNIEnv *env, jclass self, jintArray hash, jbyteArray data)
{
	jclass cls;
	jmethodID m = standIn(env, &cls, "hashUpdate", "([I[B)V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, cls, m, hash, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_bridevia_jcapi_CoreSignatureJNI_hashFinal(JNIEnv *env, jclass self, jintArray hash)
{ FORWARD(jbyteArray, Object, "hashFinal", "([I)[B", hash) }

JNIEXPORT jbyteArray JNICALL Java_com_bridevia_jcapi_CoreSignatureJNI_signHash(JNIEnv *env, jclass self, jbyteArray alias, jstring alg, jbyteArray hash)
{ FORWARD(jbyteArray, Object, "signHash", "([BLjava/lang/String;[B)[B", alias, alg, hash) }
