// Stand-in for RxFFmpeg (io.microshow.rxffmpeg): runs the command with the machine's ffmpeg program (its first word),
// reports progress from FFmpeg's own progress output, then onFinish, or onError with FFmpeg's last message.
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Command runCommandRxJava(String[] command) {
        return new Command(command);
    }

    /** The command runs on a worker thread once subscribed; every callback comes from that thread. */
    public static class Command {
        private final String[] command;

        Command(String[] command) {
            this.command = command;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String last = "";
                    try {
                        // FFmpeg writes key=value progress to stdout (-progress pipe:1) and its log to stderr, merged here.
                        List<String> args = new ArrayList<>(Arrays.asList(command));
                        args.addAll(1, Arrays.asList("-nostats", "-progress", "pipe:1"));
                        Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
                        p.getOutputStream().close();
                        long total = 0;
                        for (int i = 0; i + 1 < command.length; i++) {
                            if (command[i].equals("-t")) total = micros(command[i + 1]);
                        }
                        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            line = line.trim();
                            if (line.startsWith("Duration: ") && total == 0) {
                                total = micros(line.substring(10, line.indexOf(',')));
                            } else if (line.startsWith("out_time_us=") && total > 0 && !line.endsWith("N/A")) {
                                long time = Long.parseLong(line.substring(12));
                                subscriber.onProgress((int) Math.min(100, Math.max(0, time * 100 / total)), time);
                            } else if (!line.isEmpty() && !line.matches("\\w+=\\S*")) {
                                last = line;
                            }
                        }
                        if (p.waitFor() == 0) {
                            subscriber.onFinish();
                            return;
                        }
                    } catch (Exception e) {
                        last = String.valueOf(e.getMessage());
                    }
                    subscriber.onError(last);
                }
            }, "rxffmpeg").start();
        }
    }

    /** "5", "2.5" or "00:01:02.50" as microseconds; 0 when FFmpeg gives none ("N/A"). */
    static long micros(String time) {
        double s = 0;
        try {
            for (String part : time.trim().split(":")) s = s * 60 + Double.parseDouble(part);
        } catch (NumberFormatException e) {
            return 0;
        }
        return (long) (s * 1e6);
    }
}
