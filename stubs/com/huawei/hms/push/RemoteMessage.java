// Stand-in for Huawei HMS Push Kit (not served): a data message from the push service.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + "}";
    }
}
