// Stand-in for the Tencent upload SDK's task interface and the states a task reports.
package com.tencent.upload.task;

public interface ITask {
    enum TaskState {
        SENDING(1, "sending"), SUCCEED(2, "succeed"), FAILED(3, "failed");

        private final int code;
        private final String desc;

        TaskState(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
