// Stand-in for the Tencent IM SDK: details of a group.
package com.tencent;

public class TIMGroupDetailInfo {
    private final String groupOwner;

    TIMGroupDetailInfo(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getGroupOwner() {
        return groupOwner;
    }
}
