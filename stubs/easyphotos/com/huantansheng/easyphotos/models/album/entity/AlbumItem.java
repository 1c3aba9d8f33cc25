// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos): the system picker and MediaStore; only the members this app calls.
package com.huantansheng.easyphotos.models.album.entity;

import java.util.ArrayList;

/** One album: a folder of the device's media (or "全部" for everything), newest first. */
public class AlbumItem {
    public String name;
    public String coverImagePath;
    public ArrayList<Photo> photos = new ArrayList<>();

    public AlbumItem(String name, String coverImagePath) {
        this.name = name;
        this.coverImagePath = coverImagePath;
    }
}
