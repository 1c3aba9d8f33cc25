/*
 * Builds absolute path strings under the external storage root when the class loads, each one
 * ending in a separator so file names can be appended. There is an app folder with images, files,
 * videos and music subfolders, plus the shared DCIM/Camera album folder.
 */
package com.velvaro.yunshanwu.pro;

import android.os.Environment;

import java.io.File;

/**
 * <pre>
 *          desc   : 根目录，相机，常用文件
 * </pre>
 */

public class BaseSDPath {
    public static final String SD_DIR=Environment.getExternalStorageDirectory()+ File.separator;
    public static final String BASD_FILE_DIR="yunshanwu"+File.separator;
    public static final String BASE_SDCARD_PATH=SD_DIR+BASD_FILE_DIR;
    public static final String BASE_IMG_PATH=BASE_SDCARD_PATH+"images/";
    public static final String BASE_ALBUM_IMG_PATH=SD_DIR+"DCIM/Camera/";
    public static final String BASE_FILE_PATH=BASE_SDCARD_PATH+"files/";
    public static final String BASE_VIDEO_PATH=BASE_SDCARD_PATH+"videos/";
    public static final String BASE_MUSIC_PATH=BASE_SDCARD_PATH+"music/";
}
