// Stand-in for the Tencent upload SDK's constants: the kinds of file an upload manager handles.
package com.tencent.upload;

public final class Const {
    public enum FileType {
        File
    }
}
