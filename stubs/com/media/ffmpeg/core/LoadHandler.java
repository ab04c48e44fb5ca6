// Stand-in for the FFmpeg wrapper library's load callback, which no registry serves.
package com.media.ffmpeg.core;

public interface LoadHandler {
    void onStart();

    void onFinish();

    void onFailure();

    void onSuccess();
}
