// Stand-in for the Tencent IM SDK's group manager: groups with members and owner kept by the IM relay.
package com.tencent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    private static JsonArray toJson(List<String> list) {
        JsonArray array = new JsonArray();
        for (String s : list) {
            array.add(s);
        }
        return array;
    }

    private static JsonObject body(String groupId, List<String> members) {
        JsonObject body = new JsonObject();
        body.addProperty("user", TIMManager.getInstance().getLoginUser());
        body.addProperty("groupId", groupId);
        if (members != null) {
            body.add("members", toJson(members));
        }
        return body;
    }

    /**
     * The introduction is dropped, and the group is kept by the relay at standin.url rather than
     * on Tencent's servers.
     */
    public void createGroup(String type, List<String> members, String name, String introduction, final TIMValueCallBack<String> cb) {
        JsonObject body = body(null, members);
        body.addProperty("groupType", type);
        body.addProperty("name", name);
        TIMManager.getInstance().request("group/create", body, new TIMManager.Reply() {
            @Override
            public void onReply(JsonObject reply) {
                cb.onSuccess(reply.get("groupId").getAsString());
            }
        }, cb);
    }

    public void inviteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        changeMembers("group/invite", groupId, members, cb);
    }

    public void deleteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        changeMembers("group/delete", groupId, members, cb);
    }

    private void changeMembers(String path, String groupId, List<String> members, final TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        TIMManager.getInstance().request(path, body(groupId, members), new TIMManager.Reply() {
            @Override
            public void onReply(JsonObject reply) {
                List<TIMGroupMemberResult> list = new ArrayList<TIMGroupMemberResult>();
                for (JsonElement e : reply.getAsJsonArray("results")) {
                    JsonObject r = e.getAsJsonObject();
                    list.add(new TIMGroupMemberResult(r.get("user").getAsString(), r.get("result").getAsLong()));
                }
                cb.onSuccess(list);
            }
        }, cb);
    }

    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        TIMManager.getInstance().request("group/members", body(groupId, null), new TIMManager.Reply() {
            @Override
            public void onReply(JsonObject reply) {
                List<TIMGroupMemberInfo> list = new ArrayList<TIMGroupMemberInfo>();
                for (JsonElement e : reply.getAsJsonArray("members")) {
                    list.add(new TIMGroupMemberInfo(e.getAsString()));
                }
                cb.onSuccess(list);
            }
        }, cb);
    }

    public void getGroupDetailInfo(List<String> groupIds, final TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        JsonObject body = body(null, null);
        body.add("groupIds", toJson(groupIds));
        TIMManager.getInstance().request("group/info", body, new TIMManager.Reply() {
            @Override
            public void onReply(JsonObject reply) {
                // Each detail carries only the owner, unlike the SDK's detail info, which also
                // gives name, introduction and member count.
                List<TIMGroupDetailInfo> list = new ArrayList<TIMGroupDetailInfo>();
                for (JsonElement e : reply.getAsJsonArray("owners")) {
                    list.add(new TIMGroupDetailInfo(e.getAsString()));
                }
                cb.onSuccess(list);
            }
        }, cb);
    }
}
