// Stand-in for the Tencent IM SDK: a one-to-one or group conversation; sends through the IM relay.
package com.tencent;

import com.google.gson.JsonObject;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public String getIdentifer() {
        return peer;
    }

    // The relay hands each message over once, so there is no unread state to clear.
    public void setReadMessage(TIMMessage msg) {
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        msg.conversation = this;
        msg.sender = TIMManager.getInstance().getLoginUser();
        JsonObject body = new JsonObject();
        body.addProperty("sender", msg.sender);
        body.addProperty("type", type.name());
        body.addProperty("peer", peer);
        body.add("elems", msg.elementsJson());
        TIMManager.getInstance().request("send", body, new TIMManager.Reply() {
            @Override
            public void onReply(JsonObject reply) {
                cb.onSuccess(msg);
            }
        }, cb);
    }
}
