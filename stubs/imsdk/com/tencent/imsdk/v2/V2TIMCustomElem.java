// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem {
    private final byte[] data;

    V2TIMCustomElem(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getData() {
        return data;
    }
}
