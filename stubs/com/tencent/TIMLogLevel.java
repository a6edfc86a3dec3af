// Stand-in for the Tencent IM SDK: log levels.
package com.tencent;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
