// Stand-in for the Tencent upload SDK's result of an upload: where the file can be fetched.
package com.tencent.upload.task.data;

public class FileInfo {
    public String url;
}
