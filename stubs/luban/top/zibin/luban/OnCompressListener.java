// Stand-in for Luban 1.1.8 (top.zibin.luban): real JPEG compression on a worker thread; only the members this app calls.
package top.zibin.luban;

import java.io.File;

/** Called on the main thread for each file: onStart, then onSuccess with the result (or onError). */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
