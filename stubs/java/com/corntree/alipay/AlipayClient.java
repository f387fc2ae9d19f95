// Stand-in for the Alipay client (billing, not rebuilt here): pay() takes the listener through getting
// the order and starting the payment, then answers unpaid. Nothing is paid or sent.
package com.corntree.alipay;

import android.app.Activity;
import android.util.Log;

public class AlipayClient {
    private static final int UNPAID = 4000;
    private final AlipayListener listener;

    public AlipayClient(Activity activity, AlipayListener listener) {
        this.listener = listener;
    }

    public void pay(String subject, String body, String price, String orderId, String notifyUrl) {
        Log.i("AlipayClient", "pay " + subject + " " + price + " " + orderId);
        listener.startGetTradNo();
        listener.endGetTradNo();
        listener.startAlipay();
        listener.fail(UNPAID);
    }
}
