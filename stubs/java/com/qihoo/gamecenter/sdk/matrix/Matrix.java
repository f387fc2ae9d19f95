// Stand-in for the Qihoo 360 SDK's entry point (sign-in and payment service, not rebuilt here).
// invokeActivity starts the SDK screen it is given; both calls keep the callback and never answer by
// themselves: an answer comes only from a test calling onFinished on the kept callback.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
    public static IDispatcherCallback callback;

    public static void init(Activity activity) {
        Log.i("Matrix", "init");
    }

    public static void destroy(Context context) {
        Log.i("Matrix", "destroy");
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback dispatcherCallback) {
        context.startActivity(intent);
        callback = dispatcherCallback;
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback dispatcherCallback) {
        callback = dispatcherCallback;
    }
}
