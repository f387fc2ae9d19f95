// Stand-in for the Qihoo 360 SDK's screen: a blank activity.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
