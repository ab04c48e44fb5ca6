// Stand-in for the FFmpeg wrapper library's "device not supported" exception, which no registry serves.
package com.media.ffmpeg.core.exceptions;

public class NotSupportedException extends Exception {
}
