// Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here):
// it only makes the frame layout that the game's views go into and shows it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    public static FrameLayout framelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike cocos2d-x, which also adds its GL view here, this layout starts empty.
        framelayout = new FrameLayout(this);
        setContentView(framelayout);
    }
}
