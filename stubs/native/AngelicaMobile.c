/* Stand-in for the game's native library AngelicaMobile: it loads, and holds TalkRayEngine's native
   callbacks, each reporting what it got as one line to standin.NativeLog (which prints it to stdout). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Reports  name("a", "b", true)  : a and b are left out when absent, ok < 0 leaves the flag out. */
static void report(JNIEnv *env, const char *name, jstring a, jstring b, int ok)
{
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    size_t n = strlen(name) + (sa ? strlen(sa) : 0) + (sb ? strlen(sb) : 0) + 32;
    char *line = malloc(n);
    int len = snprintf(line, n, "%s(", name);
    if (sa) len += snprintf(line + len, n - len, "\"%s\"", sa);
    if (sb) len += snprintf(line + len, n - len, ", \"%s\"", sb);
    if (ok >= 0) len += snprintf(line + len, n - len, "%s%s", sa ? ", " : "", ok ? "true" : "false");
    snprintf(line + len, n - len, ")");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);

    jclass log = (*env)->FindClass(env, "standin/NativeLog");
    jmethodID record = log ? (*env)->GetStaticMethodID(env, log, "record", "(Ljava/lang/String;)V") : NULL;
    if (record) (*env)->CallStaticVoidMethod(env, log, record, (*env)->NewStringUTF(env, line));
    free(line);
}

JNIEXPORT void JNICALL Java_org_fennolor_Speech_TalkRayEngine_onInit(JNIEnv *env, jobject self, jboolean success)
{
    report(env, "onInit", NULL, NULL, success);
}

JNIEXPORT void JNICALL Java_org_fennolor_Speech_TalkRayEngine_onUpload(JNIEnv *env, jobject self,
        jstring localFile, jstring remoteUrl, jboolean success)
{
    report(env, "onUpload", localFile, remoteUrl, success);
}

JNIEXPORT void JNICALL Java_org_fennolor_Speech_TalkRayEngine_onDownload(JNIEnv *env, jobject self,
        jstring localFile, jboolean success)
{
    report(env, "onDownload", localFile, NULL, success);
}

JNIEXPORT void JNICALL Java_org_fennolor_Speech_TalkRayEngine_onError(JNIEnv *env, jobject self, jstring info)
{
    report(env, "onError", info, NULL, -1);
}
