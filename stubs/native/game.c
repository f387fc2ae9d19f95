/* Stand-in for the native cocos2d-x game, libgame.so (the game is not rebuilt here).
 * Each native that Java calls records what it received as a system property named after the function,
 * so that runs and tests see what the game was told. */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *name, jstring value)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, setProperty, (*env)->NewStringUTF(env, name), value);
}

static void recordText(JNIEnv *env, const char *name, const char *text)
{
    record(env, name, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_corntree_Utils_nativeSetJniClassName(JNIEnv *env, jclass cls, jstring name)
{
    record(env, "nativeSetJniClassName", name);
}

JNIEXPORT void JNICALL Java_com_corntree_Utils_nativePauseMusic(JNIEnv *env, jclass cls)
{
    recordText(env, "nativePauseMusic", "paused");
}

JNIEXPORT void JNICALL Java_com_corntree_Utils_nativeLoginCallback(JNIEnv *env, jclass cls,
        jstring userId, jstring accessToken, jint platform)
{
    const char *user = (*env)->GetStringUTFChars(env, userId, NULL);
    const char *token = (*env)->GetStringUTFChars(env, accessToken, NULL);
    char text[1024];
    snprintf(text, sizeof text, "%s,%s,%d", user, token, (int) platform);
    (*env)->ReleaseStringUTFChars(env, userId, user);
    (*env)->ReleaseStringUTFChars(env, accessToken, token);
    recordText(env, "nativeLoginCallback", text);
}

JNIEXPORT void JNICALL Java_com_corntree_Utils_nativeSetAccountType(JNIEnv *env, jclass cls, jstring type)
{
    record(env, "nativeSetAccountType", type);
}

JNIEXPORT void JNICALL Java_com_ct_dxggj_qcplay_qh360_Game_setFailTag(JNIEnv *env, jclass cls, jint tag)
{
    char text[16];
    snprintf(text, sizeof text, "%d", (int) tag);
    recordText(env, "setFailTag", text);
}
