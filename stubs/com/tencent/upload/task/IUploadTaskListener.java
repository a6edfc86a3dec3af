// Stand-in for the Tencent upload SDK's upload listener.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadSucceed(FileInfo info);

    void onUploadFailed(int code, String message);

    void onUploadProgress(long uploaded, long total);

    void onUploadStateChange(ITask.TaskState state);
}
