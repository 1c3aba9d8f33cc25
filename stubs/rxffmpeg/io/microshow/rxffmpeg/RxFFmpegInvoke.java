// Stand-in for RxFFmpeg (io.microshow.rxffmpeg): FFmpeg is native and not available here; commands report an error.
package io.microshow.rxffmpeg;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Command runCommandRxJava(String[] command) {
        return new Command();
    }

    /** A command that cannot run: subscribe reports onError("不支持") from a worker thread. */
    public static class Command {
        public void subscribe(final RxFFmpegSubscriber subscriber) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    subscriber.onError("不支持");
                }
            }, "rxffmpeg").start();
        }
    }
}
