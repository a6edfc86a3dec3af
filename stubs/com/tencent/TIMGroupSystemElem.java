// Stand-in for the Tencent IM SDK: a group system message element.
package com.tencent;

/**
 * Nothing here fills these fields, so every getter returns null, while the SDK fills them from the
 * group event.
 */
public class TIMGroupSystemElem extends TIMElem {
    private TIMGroupSystemElemType subtype;
    private String groupId;
    private String opUser;
    private String opReason;

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public String getOpReason() {
        return opReason;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
