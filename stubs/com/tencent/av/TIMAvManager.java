// Stand-in for the Tencent AV SDK's server recording manager: keeps which file each room records into.
package com.tencent.av;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMAvManager {

    private static final TIMAvManager instance = new TIMAvManager();

    private final Map<Integer, List<String>> recordings = new HashMap<>();

    public static TIMAvManager getInstance() {
        return instance;
    }

    public class RoomInfo {
        private int relationId;
        private int roomId;

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }
    }

    public class RecordParam {
        private final List<String> tags = new ArrayList<>();
        private String filename;
        private int classId;
        private boolean screenShot;

        public void addTag(String tag) {
            tags.add(tag);
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public void setSreenShot(boolean screenShot) {
            this.screenShot = screenShot;
        }
    }

    /**
     * This calls back at once on the caller's thread with no server recording, and stop returns
     * the filename given to start rather than files a server recorded.
     */
    public synchronized void requestMultiVideoRecorderStart(RoomInfo room, RecordParam param, TIMCallBack callback) {
        if (recordings.containsKey(room.roomId)) {
            callback.onError(1, "room " + room.roomId + " is already recording");
            return;
        }
        List<String> files = new ArrayList<>();
        files.add(param.filename);
        recordings.put(room.roomId, files);
        callback.onSuccess();
    }

    public synchronized void requestMultiVideoRecorderStop(RoomInfo room, TIMValueCallBack<List<String>> callback) {
        List<String> files = recordings.remove(room.roomId);
        if (files == null) {
            callback.onError(1, "room " + room.roomId + " is not recording");
        } else {
            callback.onSuccess(files);
        }
    }
}
