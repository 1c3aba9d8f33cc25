// Stand-in for RxFFmpeg (io.microshow.rxffmpeg): FFmpeg is native and not available here; commands report an error.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
