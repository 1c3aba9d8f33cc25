// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos): the system picker and MediaStore; only the members this app calls.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    /** photos: the newly picked items; isOriginal: always false here. */
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    public abstract void onCancel();
}
