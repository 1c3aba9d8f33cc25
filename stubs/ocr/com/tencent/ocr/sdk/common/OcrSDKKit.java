// Stand-in for the Tencent Cloud OCR SDK (com.tencent.ocr.sdk): no camera capture or cloud OCR here, so recognition fails; only the members this app calls.
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ocr.sdk.entity.OcrProcessResult;

/** Capture a card with the camera, then recognise it in the cloud: neither is possible here. Results come on the main thread. */
public class OcrSDKKit {
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();
    private OcrSDKConfig config;

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        this.config = config;
    }

    public <T> void startProcessOcrResultEntity(Activity activity, OcrType type, CustomConfigUi ui, Class<T> resultClass,
                                                final ISdkOcrEntityResultListener<T> listener) {
        final String code;
        final String message;
        if (config == null) {
            code = "OcrSdk.NotInit";
            message = "OCR未初始化";
        } else if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            code = "OcrSdk.CameraUnavailable";
            message = "相机不可用";
        } else {
            code = "OcrSdk.NetworkError";
            message = "无法连接识别服务";
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onProcessFailed(code, message, new OcrProcessResult()));
    }
}
