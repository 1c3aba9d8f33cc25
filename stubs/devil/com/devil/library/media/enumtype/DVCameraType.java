// Stand-in for the devil media library (com.devil.library): the constants and helpers this app calls.
package com.devil.library.media.enumtype;

public enum DVCameraType {
    NORMAL
}
