// Stand-in for the FFmpeg wrapper library, which no registry serves: runs Debian's ffmpeg.
package com.media.ffmpeg.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.media.ffmpeg.core.exceptions.HandlerException;
import com.media.ffmpeg.core.exceptions.NotSupportedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfmpegRunner {
    private static FfmpegRunner instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FfmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegRunner();
        }
        return instance;
    }

    /** onStart, then onSuccess when `ffmpeg -version` runs (exit 0), else onFailure, then onFinish. */
    public void loadBinary(final LoadHandler handler) throws NotSupportedException {
        main.post(handler::onStart);
        new Thread(() -> {
            final boolean ok = run(new String[]{"-version"}, null, new StringBuilder()) == 0;
            main.post(() -> {
                if (ok) handler.onSuccess(); else handler.onFailure();
                handler.onFinish();
            });
        }).start();
    }

    /** Runs ffmpeg with the arguments on a background thread; every callback runs on the main looper. */
    public void execute(final String[] args, final ExecuteHandler handler) {
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder out = new StringBuilder();
            final int code = run(args, handler, out);
            final String output = out.toString();
            main.post(() -> {
                if (code == 0) {
                    try {
                        handler.onSuccess(output);
                    } catch (HandlerException e) {
                        Log.e("FfmpegRunner", "onSuccess failed", e);
                    }
                } else {
                    handler.onFailure(output);
                }
                handler.onFinish();
            });
        }).start();
    }

    /** Runs `ffmpeg args` (stderr merged, stdin closed), collects the output; each line goes to onProgress. */
    private int run(String[] args, final ExecuteHandler progress, StringBuilder out) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            p.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
                if (progress != null) {
                    final String l = line;
                    main.post(() -> progress.onProgress(l));
                }
            }
            return p.waitFor();
        } catch (Exception e) {
            out.append(e).append('\n');
            return -1;
        }
    }
}
