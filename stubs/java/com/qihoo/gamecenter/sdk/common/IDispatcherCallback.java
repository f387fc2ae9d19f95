// Stand-in for the Qihoo 360 SDK's callback type: the SDK answers with a JSON string.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
