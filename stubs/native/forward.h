/*
 * Stand-in for the Windows CryptoAPI native libraries (JCAPI and jnicert): each native method
 * calls the static method of the same name and signature in com.bridevia.jcapi.CapiStandIn
 * (stubs/), which does the work over the store files it describes. An exception that method
 * throws reaches the Java caller as the native method's own.
 */
#include <jni.h>

#define STAND_IN "com/bridevia/jcapi/CapiStandIn"

static jmethodID standIn(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, STAND_IN);
	return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* The body of a native method returning TYPE through CallStatic<KIND>Method with the arguments. */
#define FORWARD(TYPE, KIND, NAME, SIG, ...) \
	jclass cls; \
	jmethodID m = standIn(env, &cls, NAME, SIG); \
	if (m == NULL) \
		return (TYPE) 0; \
	return (TYPE) (*env)->CallStatic##KIND##Method(env, cls, m, __VA_ARGS__);
