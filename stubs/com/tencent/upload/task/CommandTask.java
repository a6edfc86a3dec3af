// Stand-in for the Tencent upload SDK's command base: a task carrying the storage sign it is sent with.
package com.tencent.upload.task;

public abstract class CommandTask implements ITask {
    protected String auth;

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public abstract void execute(String serverUrl, String appId);
}
