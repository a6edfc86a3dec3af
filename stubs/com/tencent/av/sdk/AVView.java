// Stand-in for the Tencent AV SDK view request: which video source and size to receive.
package com.tencent.av.sdk;

public class AVView {
    public int videoSrcType;
    public int viewSizeType;
}
