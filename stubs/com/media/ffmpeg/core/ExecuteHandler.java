// Stand-in for the FFmpeg wrapper library's command callback, which no registry serves.
package com.media.ffmpeg.core;

import com.media.ffmpeg.core.exceptions.HandlerException;

public class ExecuteHandler {
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onProgress(String line) {
    }

    public void onFailure(String output) {
    }

    public void onSuccess(String output) throws HandlerException {
    }
}
