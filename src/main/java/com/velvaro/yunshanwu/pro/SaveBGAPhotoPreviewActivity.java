/*
 * Extends the library photo preview with a watermarked save. The IntentBuilder carries the
 * publisher's account as an extra, and onCreate reads it back. When a save directory was given,
 * every page view the pager adds gets a long press that opens SavePhotoDialog, whose click runs
 * savePhoto, like the library's save button. savePhoto keeps the library's own save unless an
 * account, photos and a directory are all present. Otherwise a worker thread loads the shown photo
 * with Glide, draws the mark, writes a JPEG, registers it with the media scanner, and reports back
 * with a toast on the main thread.
 */
package com.velvaro.yunshanwu.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velvaro.yunshanwu.utils.dialog.SavePhotoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

/**
 * 图片预览（可保存）：设置了保存目录时，除“保存”按钮外长按图片也可保存。
 * 传入善务号时，保存的图片右下角加上“善务号：xxx”水印（动态图片）。
 */
public class SaveBGAPhotoPreviewActivity extends BGAPhotoPreviewActivity {
    public static final String EXTRA_SHANWUHAO = "EXTRA_SHANWUHAO";

    /**
     * Each override only narrows the return type, so a chain such as
     * previewPhotos(list).shanwuhao(id) can go on past the library setters.
     */
    public static class IntentBuilder extends BGAPhotoPreviewActivity.IntentBuilder {

        public IntentBuilder(Context context) {
            super(context, SaveBGAPhotoPreviewActivity.class);
        }

        @Override
        public IntentBuilder saveImgDir(File saveImgDir) {
            super.saveImgDir(saveImgDir);
            return this;
        }

        @Override
        public IntentBuilder previewPhoto(String photoPath) {
            super.previewPhoto(photoPath);
            return this;
        }

        @Override
        public IntentBuilder previewPhotos(ArrayList<String> previewPhotos) {
            super.previewPhotos(previewPhotos);
            return this;
        }

        @Override
        public IntentBuilder currentPosition(int currentPosition) {
            super.currentPosition(currentPosition);
            return this;
        }

        /**
         * 发布者的善务号，保存时作为水印
         */
        public IntentBuilder shanwuhao(String account) {
            // Writes into the same intent the library setters fill; onCreate reads the extra back.
            mIntent.putExtra(EXTRA_SHANWUHAO, account);
            return this;
        }
    }

    private String mShanwuhao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShanwuhao = getIntent().getStringExtra(EXTRA_SHANWUHAO);
        // Without a save directory, no long-press prompt is added.
        if (mSaveImgDir == null) {
            return;
        }
        // Every page view the pager adds gets the long-press save prompt.
        mViewPager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new SavePhotoDialog(SaveBGAPhotoPreviewActivity.this, new SavePhotoDialog.OnClick() {
                            @Override
                            public void click(View view) {
                                savePhoto();
                            }
                        }).show();
                        // Returning true consumes the long press.
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    @Override
    protected void savePhoto() {
        // If any of these is missing, the library's own save runs instead, and it draws no mark.
        if (TextUtils.isEmpty(mShanwuhao) || mPreviewPhotos.isEmpty() || mSaveImgDir == null) {
            super.savePhoto();
            return;
        }
        // Saves the page currently shown in the pager.
        final String photo = mPreviewPhotos.get(mViewPager.getCurrentItem());
        final String mark = "善务号：" + mShanwuhao;
        // These values are captured on the main thread for the worker. The application context is
        // used because the activity may close before the save ends.
        final File dir = mSaveImgDir;
        final Context app = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    // submit().get() blocks until Glide has decoded the whole image, which is why
                    // this runs on its own thread.
                    Bitmap source = Glide.with(app).asBitmap().load(photo).submit().get();
                    Bitmap bitmap = drawWatermark(source, mark);
                    if (!dir.exists()) dir.mkdirs();
                    // The name takes the current milliseconds, so saves at different times land in
                    // different files.
                    File target = new File(dir, "velvaro_" + System.currentTimeMillis() + ".jpg");
                    try (OutputStream out = new FileOutputStream(target)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                    // Registers the new file with the media scanner so gallery apps can list it.
                    MediaScannerConnection.scanFile(app, new String[]{target.getAbsolutePath()}, null, null);
                    message = "图片已保存到：" + target.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "保存图片失败";
                }
                final String text = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "photo-save-mark").start();
    }

    /** A copy of the picture with the text in its bottom-right corner, sized to the picture's width. */
    static Bitmap drawWatermark(Bitmap source, String text) {
        // Draws on a mutable ARGB_8888 copy, since a Canvas needs a mutable bitmap; the source
        // bitmap is not drawn on.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text is a 28th of the width, at least 12 px: 1080 px wide gives about 38.6 px, and
        // 280 px wide gives 12.
        paint.setTextSize(Math.max(12f, bitmap.getWidth() / 28f));
        paint.setShadowLayer(2f, 1f, 1f, Color.argb(160, 0, 0, 0));
        paint.setTextAlign(Paint.Align.RIGHT);
        // The margin is 0.8 of the text size, so 38.6 px text sits about 30.9 px in from the right
        // and bottom edges. With right alignment, x is where the text ends and y is its baseline.
        float margin = paint.getTextSize() * 0.8f;
        canvas.drawText(text, bitmap.getWidth() - margin, bitmap.getHeight() - margin, paint);
        return bitmap;
    }
}
