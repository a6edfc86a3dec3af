// Stand-in for the Tencent AV SDK room endpoint: one member of a room by identifier.
package com.tencent.av.sdk;

public class AVEndpoint {

    private final String identifier;

    AVEndpoint(String identifier) {
        this.identifier = identifier;
    }

    public String getId() {
        return identifier;
    }

    @Override
    public String toString() {
        return "AVEndpoint[" + identifier + "]";
    }
}
