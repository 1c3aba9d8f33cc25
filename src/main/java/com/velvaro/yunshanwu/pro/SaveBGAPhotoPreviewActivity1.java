/*
 * Opens the same preview as its parent, with the long-press save. Its builder has no way to set
 * the account extra, so savePhoto always falls back to the library's unmarked save.
 */
package com.velvaro.yunshanwu.pro;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

/**
 * 订单凭证图片预览：与 SaveBGAPhotoPreviewActivity 相同（保存按钮、长按保存），不带善务号水印。
 */
public class SaveBGAPhotoPreviewActivity1 extends SaveBGAPhotoPreviewActivity {

    /**
     * Built on the library builder rather than the parent's. The overrides only keep the chained
     * return type.
     */
    public static class IntentBuilder extends BGAPhotoPreviewActivity.IntentBuilder {

        public IntentBuilder(Context context) {
            super(context, SaveBGAPhotoPreviewActivity1.class);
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
    }
}
