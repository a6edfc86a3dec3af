// Stand-in for the Tencent IM SDK: kinds of message element.
package com.tencent;

public enum TIMElemType {
    Invalid, Text, Custom, Location, GroupSystem
}
