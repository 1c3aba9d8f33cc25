// Stand-in for VideoProcessor (com.hw.videoprocessor): no re-encoding here; the input is copied to the output as it is.
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {
    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public interface ProgressListener {
        /** progress from 0 to 1. */
        void onProgress(float progress);
    }

    public static class Processor {
        private final Context context;
        private Uri input;
        private String output;
        private ProgressListener listener;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(Uri input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        /** Accepted for the callers' sake; the copy keeps the original bitrate. */
        public Processor bitrate(int bitrate) {
            return this;
        }

        public Processor progressListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Copies the input (a file path or a content/file uri) to the output path, then reports 1.0. */
        public void process() throws IOException {
            InputStream in = input.getScheme() == null ? new FileInputStream(new File(input.toString()))
                    : context.getContentResolver().openInputStream(input);
            if (in == null) throw new IOException("Cannot open " + input);
            File out = new File(output);
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            try (InputStream is = in; OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = is.read(buf)) != -1) os.write(buf, 0, n);
            }
            if (listener != null) listener.onProgress(1f);
        }
    }
}
