// Stand-in for the Tencent IM SDK: kinds of group system message.
package com.tencent;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE
}
