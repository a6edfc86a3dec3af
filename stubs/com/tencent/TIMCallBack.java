// Stand-in for the Tencent IM SDK: result of an operation without a value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
