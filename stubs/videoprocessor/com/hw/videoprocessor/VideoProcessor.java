// Stand-in for VideoProcessor (com.hw.videoprocessor): re-encodes the input to the output at the bitrate asked for,
// with the machine's ffmpeg program, reporting progress from FFmpeg's own progress output.
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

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
        private int bitrate;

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

        /** Video bitrate of the output in bits per second. */
        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor progressListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Re-encodes the input (a file path or file uri) to the output path with H.264 at the bitrate set. */
        public void process() throws Exception {
            File out = new File(output);
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            Process p = new ProcessBuilder("ffmpeg", "-y", "-nostats", "-progress", "pipe:1", "-i", input.getPath(),
                    "-c:v", "libx264", "-b:v", String.valueOf(bitrate), "-c:a", "aac", output).redirectErrorStream(true).start();
            p.getOutputStream().close();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            double total = 0;
            String line, last = "";
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("Duration: ") && total == 0 && !line.startsWith("Duration: N/A")) {
                    for (String part : line.substring(10, line.indexOf(',')).split(":")) total = total * 60 + Double.parseDouble(part);
                } else if (line.startsWith("out_time_us=") && total > 0 && listener != null && !line.endsWith("N/A")) {
                    listener.onProgress((float) Math.min(1, Math.max(0, Long.parseLong(line.substring(12)) / 1e6 / total)));
                } else if (!line.isEmpty() && !line.matches("\\w+=\\S*")) {
                    last = line;
                }
            }
            if (p.waitFor() != 0) throw new IOException(last);
        }
    }
}
