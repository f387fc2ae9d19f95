// Stand-in for TalkingData's game analytics (not rebuilt here): it sends nothing, it only logs what it is told.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public class TalkingDataGA {
    public static int sPlatformType;
    public static boolean DEBUG;

    public static void onResume(Activity activity) {
        Log.i("TalkingDataGA", "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i("TalkingDataGA", "onPause");
    }
}
