// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos): the system picker and MediaStore; only the members this app calls.
package com.huantansheng.easyphotos.setting;

/** Global album settings: createAlbum resets them, the builder sets them, the picker and AlbumModel read them. */
public class Setting {
    public static int count = 1;
    public static boolean showVideo = false;
    public static boolean complexSelector = false;
    public static boolean complexSingleType = false;
    public static int complexVideoCount = 0;
    public static int complexPictureCount = 0;
}
