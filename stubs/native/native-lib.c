/*
 * Stand-in for the app's own native library "native-lib" (absent here; its secrets can't be had).
 * It hands the Java code four strings taken from one setting shared with the stand-in server:
 *   NATIVE_LIB_SECRETS = "key1:key2:templateKey:zipPassword"
 * DecriptScript.getKey1() -> field 1, DecriptScript.getKey2() -> field 2,
 * DecriptJsonScript.getJsonText() -> field 3, Constants.stringZip() -> field 4.
 * A field that is missing (or the setting unset) gives the empty string. Test values only.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Field n (1-based) of NATIVE_LIB_SECRETS split on ':' as a Java string. */
static jstring secret_field(JNIEnv *env, int n) {
    char buf[1024] = "";
    const char *all = getenv("NATIVE_LIB_SECRETS");
    if (all != NULL) {
        const char *start = all;
        for (int i = 1; i < n && start != NULL; i++) {
            start = strchr(start, ':');
            if (start != NULL) start++;
        }
        if (start != NULL) {
            const char *end = strchr(start, ':');
            size_t len = end != NULL ? (size_t) (end - start) : strlen(start);
            if (len >= sizeof(buf)) len = sizeof(buf) - 1;
            memcpy(buf, start, len);
            buf[len] = '\0';
        }
    }
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL
Java_com_dorraro_photovideoeditor_utils_DecriptScript_getKey1(JNIEnv *env, jobject thiz) {
    return secret_field(env, 1);
}

JNIEXPORT jstring JNICALL
Java_com_dorraro_photovideoeditor_utils_DecriptScript_getKey2(JNIEnv *env, jobject thiz) {
    return secret_field(env, 2);
}

JNIEXPORT jstring JNICALL
Java_com_dorraro_photovideoeditor_utils_DecriptJsonScript_getJsonText(JNIEnv *env, jobject thiz) {
    return secret_field(env, 3);
}

JNIEXPORT jstring JNICALL
Java_com_dorraro_photovideoeditor_utils_Constants_stringZip(JNIEnv *env, jclass clazz) {
    return secret_field(env, 4);
}
