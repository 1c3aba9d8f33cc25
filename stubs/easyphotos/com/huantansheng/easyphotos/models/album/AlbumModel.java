// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos): the system picker and MediaStore; only the members this app calls.
package com.huantansheng.easyphotos.models.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.huantansheng.easyphotos.models.album.entity.AlbumItem;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.setting.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's pictures (and videos when Setting.showVideo) read from MediaStore, newest first:
 * album 0 holds everything, the others one folder (bucket) each.
 */
public class AlbumModel {
    private static final AlbumModel INSTANCE = new AlbumModel();
    private volatile ArrayList<AlbumItem> albumItems = new ArrayList<>();

    public interface CallBack {
        /** Called on the worker thread once the albums are read. */
        void onAlbumWorkedCallBack();
    }

    public static AlbumModel getInstance() {
        return INSTANCE;
    }

    public ArrayList<AlbumItem> getAlbumItems() {
        return albumItems;
    }

    public ArrayList<Photo> getCurrAlbumItemPhotos(int currAlbumItemIndex) {
        return albumItems.get(currAlbumItemIndex).photos;
    }

    public void query(Context context, final CallBack callBack) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Of the Setting fields, only showVideo shapes this query.
        final boolean withVideo = Setting.showVideo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Object[]> rows = new ArrayList<>();
                read(app.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, rows);
                if (withVideo) read(app.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, rows);
                Collections.sort(rows, new Comparator<Object[]>() {
                    @Override
                    public int compare(Object[] a, Object[] b) {
                        return Long.compare(((Photo) b[0]).time, ((Photo) a[0]).time);
                    }
                });
                ArrayList<AlbumItem> items = new ArrayList<>();
                LinkedHashMap<String, AlbumItem> buckets = new LinkedHashMap<>();
                if (!rows.isEmpty()) {
                    AlbumItem all = new AlbumItem("全部", ((Photo) rows.get(0)[0]).path);
                    items.add(all);
                    for (Object[] row : rows) {
                        Photo photo = (Photo) row[0];
                        String bucket = row[1] != null ? (String) row[1] : "其他";
                        all.photos.add(photo);
                        AlbumItem item = buckets.get(bucket);
                        if (item == null) {
                            item = new AlbumItem(bucket, photo.path);
                            buckets.put(bucket, item);
                        }
                        item.photos.add(photo);
                    }
                    items.addAll(buckets.values());
                }
                albumItems = items;
                if (callBack != null) callBack.onAlbumWorkedCallBack();
            }
        }, "album-query").start();
    }

    /** Adds {photo, bucket name} rows; a missing permission or provider leaves the list as it is. */
    private static void read(ContentResolver resolver, Uri base, boolean video, List<Object[]> rows) {
        String[] projection = video
                ? new String[]{"_id", "_data", "_display_name", "date_modified", "width", "height", "_size", "mime_type", "bucket_display_name", "duration"}
                : new String[]{"_id", "_data", "_display_name", "date_modified", "width", "height", "_size", "mime_type", "bucket_display_name", "orientation"};
        try (Cursor c = resolver.query(base, projection, "mime_type LIKE ?", new String[]{video ? "video/%" : "image/%"}, "date_modified DESC")) {
            if (c == null) return;
            while (c.moveToNext()) {
                String path = c.getString(1);
                if (path == null) continue;
                String mime = c.getString(7);
                Photo photo = new Photo(c.getString(2), ContentUris.withAppendedId(base, c.getLong(0)), path,
                        c.getLong(3), c.getInt(4), c.getInt(5), video ? 0 : c.getInt(9), c.getLong(6),
                        video ? c.getLong(9) : 0, mime != null ? mime : (video ? "video/*" : "image/*"));
                rows.add(new Object[]{photo, c.getString(8)});
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
