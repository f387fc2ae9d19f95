/*
 * Tests the 360 sign-in, payment, real-name, anti-addiction and quit paths of Game through Matrix,
 * which keeps the callback and starts the SDK screen. Each test checks the started screen's
 * function code with sdkScreen. It then plays the SDK's JSON answers through Matrix.callback and
 * reads the results from the native-hook properties, Game.pay and the activity state.
 */
package com.ct.dxggj.qcplay.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class QihooSdkTest {
    private Game game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Game.class).setup().get();
        // Cleared after setup so values written while starting cannot satisfy later asserts.
        System.clearProperty("nativeLoginCallback");
        System.clearProperty("nativeSetAccountType");
    }

    /**
     * Takes the next started activity, so each call consumes one screen; an empty queue fails with
     * NullPointerException.
     */
    private Bundle sdkScreen(int functionCode) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(functionCode, intent.getIntExtra("function_code", 0));
        return intent.getExtras();
    }

    @Test
    public void loginAndSwitchAccountHandTheTokenOn() {
        Game.login();
        sdkScreen(257);
        // A nonzero error_code must not reach native code even when a token is present.
        Matrix.callback.onFinished("{\"error_code\":1,\"data\":{\"access_token\":\"none\"}}");
        assertNull(System.getProperty("nativeLoginCallback"));
        Matrix.callback.onFinished("{\"error_code\":0,\"data\":{\"access_token\":\"token1\"}}");
        // The recorded call carries an empty user id, the token and platform 10.
        assertEquals(",token1,10", System.getProperty("nativeLoginCallback"));
        assertEquals("token1", Game.pay.getAccessToken());

        // logout opens the account-switch screen, and its answer is handled like a login.
        Game.logout();
        sdkScreen(258);
        Matrix.callback.onFinished("{\"error_code\":0,\"data\":{\"access_token\":\"token2\"}}");
        assertEquals(",token2,10", System.getProperty("nativeLoginCallback"));
        assertEquals("token2", Game.pay.getAccessToken());
    }

    @Test
    public void paymentOpensThePayScreenWithThePayInfo() {
        Game.login();
        sdkScreen(257);
        Matrix.callback.onFinished("{\"error_code\":0,\"data\":{\"access_token\":\"token1\"}}");

        Game.payment("gem60", "gems", "60 gems", 6.0f, "order7", 0, 0, "player9", "http://pay.example/notify");
        Bundle pay = sdkScreen(1025);
        // A price of 6.0 becomes "600", a hundredfold, and the rate is sent as "10".
        assertEquals("600", pay.getString("amount"));
        assertEquals("10", pay.getString("rate"));
        assertEquals("token1", pay.getString("access_token"));
        assertEquals("gem60", pay.getString("product_id"));
        // The player id argument fills both user-id fields.
        assertEquals("player9", pay.getString("qihoo_user_id"));
        assertEquals("player9", pay.getString("app_user_id"));
        assertEquals("order7", pay.getString("app_order_id"));
        assertEquals("http://pay.example/notify", pay.getString("notify_uri"));

        // A nonzero error_code is logged as a cancelled payment.
        Matrix.callback.onFinished("{\"error_code\":1}");
        assertEquals("_______________pay cancle", ShadowLog.getLogsForTag("qh360_alipay").get(0).msg);
    }

    @Test
    public void realNameRegisterOpensTheSdkScreen() {
        Game.doSdkRealNameRegister("user5");
        assertEquals("user5", sdkScreen(260).getString("qihoo_user_id"));
    }

    @Test
    public void antiAddictionQuerySetsTheAccountType() {
        Game.doSdkAntiAddictionQuery("user5");
        // The query uses execute, so no screen is started and only the callback matters.
        assertNull(shadowOf(game).getNextStartedActivity());

        Matrix.callback.onFinished("{\"error_code\":1,\"content\":{\"ret\":[{\"status\":1}]}}");
        assertNull(System.getProperty("nativeSetAccountType"));
        // Status 1 sets account type "2" and status 2 sets "1"; an error answer sets nothing.
        Matrix.callback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":1}]}}");
        assertEquals("2", System.getProperty("nativeSetAccountType"));
        Matrix.callback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}");
        assertEquals("1", System.getProperty("nativeSetAccountType"));
    }

    @Test
    public void quitFinishesTheGameOnlyWhenTheSdkSaysSo() {
        Game.sayHello(new String[] {"quit"});
        // The quit request runs via the main looper, so it must be idled before the screen
        // appears.
        shadowOf(Looper.getMainLooper()).idle();
        sdkScreen(2050);

        // "which" "0" keeps playing; "2" finishes the activity and kills the process.
        Matrix.callback.onFinished("{\"which\":\"0\"}");
        assertFalse(game.isFinishing());
        Matrix.callback.onFinished("{\"which\":\"2\"}");
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
