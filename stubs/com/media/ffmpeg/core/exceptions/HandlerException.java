// Stand-in for the FFmpeg wrapper library's handler exception, which no registry serves.
package com.media.ffmpeg.core.exceptions;

public class HandlerException extends Exception {
}
