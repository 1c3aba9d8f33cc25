// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

/** Offline push settings of a message; the app always passes null (no push service here). */
public class V2TIMOfflinePushInfo {
}
