// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos): the system picker and MediaStore; only the members this app calls.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.setting.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system's document picker for pictures and/or videos and hands the picked items, as Photos with
 * a readable file path, to the SelectCallback. Limits follow Setting (complexSelector: with single type the
 * first item's kind decides; videos up to complexVideoCount, pictures up to complexPictureCount minus those
 * already selected). Picked items are read on a worker thread; the callback runs on the main thread.
 */
public class AlbumBuilder {
    private final Activity activity;
    private boolean onlyVideo;
    private int alreadySelected;

    public AlbumBuilder(Activity activity) {
        this.activity = activity;
        Setting.count = 1;
        Setting.showVideo = false;
        Setting.complexSelector = false;
        Setting.complexSingleType = false;
        Setting.complexVideoCount = 0;
        Setting.complexPictureCount = 0;
    }

    /** Accepted for the callers' sake: the system picker hands back readable uris itself. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        // The authority is ignored here, while in EasyPhotos it names the FileProvider used for
        // the camera's output file.
        return this;
    }

    public AlbumBuilder onlyVideo() {
        onlyVideo = true;
        Setting.showVideo = true;
        return this;
    }

    public AlbumBuilder complexSelector(boolean singleType, int videoCount, int pictureCount) {
        Setting.complexSelector = true;
        Setting.complexSingleType = singleType;
        Setting.complexVideoCount = videoCount;
        Setting.complexPictureCount = pictureCount;
        Setting.count = videoCount + pictureCount;
        Setting.showVideo = videoCount > 0;
        return this;
    }

    public AlbumBuilder setSelectedPhotos(ArrayList<Photo> selectedPhotos) {
        // Only the count is kept, to lower the picture limit in start, whereas EasyPhotos shows
        // these items as already checked in its album.
        alreadySelected = selectedPhotos == null ? 0 : selectedPhotos.size();
        return this;
    }

    /**
     * Unlike EasyPhotos, which opens its own album screen, this stub launches the system's
     * document picker. That picker cannot stop the user at the limits, so items past the picture
     * or video limit, or of the other kind when singleType holds, are dropped afterwards without
     * notice.
     */
    public void start(SelectCallback callback) {
        int pictures = onlyVideo ? 0 : Math.max(0, (Setting.complexSelector ? Setting.complexPictureCount : Setting.count) - alreadySelected);
        int videos = Setting.complexSelector ? Setting.complexVideoCount : (onlyVideo ? Setting.count : 0);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (pictures > 0 && videos > 0) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType(videos > 0 ? "video/*" : "image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, Math.max(pictures, videos) > 1);
        PickFragment fragment = new PickFragment();
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        args.putInt("pictures", pictures);
        args.putInt("videos", videos);
        args.putBoolean("singleType", !Setting.complexSelector || Setting.complexSingleType);
        fragment.setArguments(args);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, PickFragment.class.getName()).commitAllowingStateLoss();
    }

    /** Headless fragment: starts the picker, turns its answer into Photos and removes itself. */
    public static class PickFragment extends Fragment {
        SelectCallback callback;
        private boolean started;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) started = savedInstanceState.getBoolean("started");
            if (!started) {
                started = true;
                startActivityForResult((Intent) getArguments().getParcelable("intent"), 3721);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("started", started);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != 3721) return;
            final Context context = getActivity().getApplicationContext();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            final SelectCallback cb = callback;
            if (cb == null) return;
            final List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            if (uris.isEmpty()) {
                cb.onCancel();
                return;
            }
            final int maxPictures = getArguments().getInt("pictures"), maxVideos = getArguments().getInt("videos");
            final boolean singleType = getArguments().getBoolean("singleType");
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Photo> photos = new ArrayList<>();
                    int pictures = maxPictures, videos = maxVideos;
                    Boolean firstIsVideo = null;
                    for (Uri uri : uris) {
                        Photo photo = toPhoto(context, uri);
                        if (photo == null) continue;
                        boolean isVideo = photo.type.startsWith("video/");
                        if (firstIsVideo == null) firstIsVideo = isVideo;
                        if (singleType && isVideo != firstIsVideo) continue;
                        if (isVideo) {
                            if (videos == 0) continue;
                            videos--;
                        } else {
                            if (pictures == 0) continue;
                            pictures--;
                        }
                        photos.add(photo);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (photos.isEmpty()) cb.onCancel();
                            else cb.onResult(photos, false);
                        }
                    });
                }
            }, "easyphotos-pick").start();
        }
    }

    /** Reads the item's name, type and size; a uri without a readable file is first copied into the cache dir. */
    static Photo toPhoto(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String name = null, path = null;
        long size = 0, time = 0, duration = 0;
        int width = 0, height = 0, orientation = 0;
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = string(c, OpenableColumns.DISPLAY_NAME);
                path = string(c, "_data");
                size = number(c, OpenableColumns.SIZE);
                time = number(c, "date_modified");
                width = (int) number(c, "width");
                height = (int) number(c, "height");
                orientation = (int) number(c, "orientation");
                duration = number(c, "duration");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        String type = resolver.getType(uri);
        if (type == null) type = "image/*";
        if (name == null) name = uri.getLastPathSegment();
        if (path == null || !new File(path).canRead()) {
            try {
                File dir = new File(context.getCacheDir(), "easyphotos");
                dir.mkdirs();
                File out = new File(dir, System.currentTimeMillis() + "_" + new File(String.valueOf(name)).getName());
                try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
                    if (in == null) return null;
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
                }
                path = out.getAbsolutePath();
                if (size == 0) size = out.length();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return new Photo(name, uri, path, time, width, height, orientation, size, duration, type);
    }

    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static long number(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }
}
