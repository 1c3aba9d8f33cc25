/*
 * Adds only a builder; the activity is the library picker unchanged. Each builder override calls
 * the library setter and returns this builder type, so calls chain in any order. takePhotoAction
 * writes the library's take-photo flag into the intent, and the picker reads that flag.
 */
package com.velvaro.yunshanwu.pro;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

/**
 * 拍照入口：与图片选择器相同，但 takePhotoAction(true) 时直接打开相机，拍完即返回该照片
 * （取消拍照则关闭页面）。结果同样用 BGAPhotoPickerActivity.getSelectedPhotos(data) 读取。
 */
public class TakeBGAPhotoPickerActivity extends BGAPhotoPickerActivity {

    public static class IntentBuilder extends BGAPhotoPickerActivity.IntentBuilder {

        public IntentBuilder(Context context) {
            super(context, TakeBGAPhotoPickerActivity.class);
        }

        @Override
        public IntentBuilder cameraFileDir(File cameraFileDir) {
            super.cameraFileDir(cameraFileDir);
            return this;
        }

        @Override
        public IntentBuilder maxChooseCount(int maxChooseCount) {
            super.maxChooseCount(maxChooseCount);
            return this;
        }

        @Override
        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            super.selectedPhotos(selectedPhotos);
            return this;
        }

        @Override
        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            super.pauseOnScroll(pauseOnScroll);
            return this;
        }

        /**
         * 是否直接调起相机，不显示选择列表
         */
        public IntentBuilder takePhotoAction(boolean takePhotoAction) {
            // The flag goes into the same intent the library setters fill.
            mIntent.putExtra(EXTRA_TAKE_PHOTO_ACTION, takePhotoAction);
            return this;
        }
    }
}
