// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos): the system picker and MediaStore; only the members this app calls.
package com.huantansheng.easyphotos.engine;

/** The image loader handed to createAlbum; this stand-in's album uses the system picker, so it declares no methods. */
public interface ImageEngine {
}
