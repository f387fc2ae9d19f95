/*
 * Native hooks the Java side calls to pass sign-in results, the account type, its class name and
 * music pauses.
 */
package com.corntree;

// JNI bridge to the native game (libgame.so, loaded by Game)
public class Utils {
    public static native void nativeSetJniClassName(String className);

    public static native void nativePauseMusic();

    public static native void nativeLoginCallback(String userId, String accessToken, int platform);

    public static native void nativeSetAccountType(String accountType);
}
