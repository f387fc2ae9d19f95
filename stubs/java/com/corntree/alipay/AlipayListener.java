// Stand-in for the Alipay client's listener (billing, not rebuilt here), as Game implements it.
package com.corntree.alipay;

public interface AlipayListener {
    void success();

    void fail(int mCode);

    void exception();

    void erro(int mCode);

    void startGetTradNo();

    void endGetTradNo();

    void startAlipay();

    void endUnnormal(int mCode);
}
