package com.solrifen.urgencycall;

import com.tencent.TIMConversationType;

/**
 * Exposes TIMConversationType's Group and C2C ordinals as ints, so they follow that enum's
 * declaration order.
 */
public class ConversationKind {
    public static final int GROUP_TYPE = TIMConversationType.Group.ordinal();
    public static final int C2C_TYPE = TIMConversationType.C2C.ordinal();
}
