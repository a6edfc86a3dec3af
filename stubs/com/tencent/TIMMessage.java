// Stand-in for the Tencent IM SDK: a message of elements, sent and received through the IM relay.
package com.tencent;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<TIMElem>();
    private int customInt;
    private TIMMessageOfflinePushSettings offlinePushSettings;
    TIMConversation conversation;
    String sender;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomInt(int value) {
        customInt = value;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    // Only custom elements travel through the relay; the app sends no other kind.
    JsonArray elementsJson() {
        JsonArray array = new JsonArray();
        for (TIMElem elem : elements) {
            if (elem instanceof TIMCustomElem) {
                JsonObject json = new JsonObject();
                json.addProperty("data", Base64.encodeToString(((TIMCustomElem) elem).getData(), Base64.NO_WRAP));
                array.add(json);
            }
        }
        return array;
    }

    /**
     * Received messages hold only TIMCustomElem elements, so text and other kinds that the SDK
     * would deliver never arrive here.
     */
    static TIMMessage fromJson(JsonObject json) {
        TIMMessage msg = new TIMMessage();
        msg.sender = json.get("sender").getAsString();
        msg.conversation = new TIMConversation(TIMConversationType.valueOf(json.get("type").getAsString()), json.get("peer").getAsString());
        for (JsonElement e : json.getAsJsonArray("elems")) {
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(Base64.decode(e.getAsJsonObject().get("data").getAsString(), Base64.NO_WRAP));
            msg.elements.add(elem);
        }
        return msg;
    }
}
