/*
 * Draws a strip of video thumbnails across the view's width. setVideo and width changes queue a
 * background TaskManager task. That task reads the duration with MediaMetadataRetriever, takes one
 * square frame per slot at even time steps, and hands the finished array to the main thread
 * through MainThreadPoster. There it replaces the frames field and triggers a redraw, and onDraw
 * lays the bitmaps out left to right. Each extraction runs independently, so when several overlap,
 * the last one to post its result is what is drawn.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.task.TaskManager;

import java.util.HashMap;
import java.util.Map;

public class TileView extends View {

    private Uri videoUri;
    /**
     * Null until the first extraction posts; it is only ever replaced whole, by showFrames.
     */
    private LongSparseArray<Bitmap> frames = null;
    private int viewWidth = 0, viewHeight = 0;
    /**
     * Serves as both the content height of the view and the side length of each square thumbnail.
     */
    private int frameHeight;

    public TileView(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        loadDimensions();
    }

    public TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadDimensions() {
        frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec. Height asks for the padding plus one thumbnail row.
        setMeasuredDimension(
                resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1),
                resolveSizeAndState(getPaddingBottom() + getPaddingTop() + frameHeight, heightMeasureSpec, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // Only a width change reloads, because the frame count depends on width alone; height
        // changes keep the current frames.
        if (w != oldw && videoUri != null) {
            loadFrames();
        }
    }

    private void loadFrames() {
        // With no width there are no frames to fill; onSizeChanged calls this again once laid out.
        if (viewWidth == 0) return;
        TaskManager.enqueue(new TaskManager.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LongSparseArray<Bitmap> frames = new LongSparseArray<>();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getContext(), videoUri);
                    // The metadata duration is in milliseconds, and multiplying by 1000L gives the
                    // microseconds that getFrameAtTime expects. A missing duration makes parseInt
                    // throw, and the catch below receives it.
                    final long duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
                    int width = frameHeight;
                    int height = frameHeight;
                    // Enough squares to cover the width, rounded up. A width of 1000 with
                    // frameHeight 120 gives ceil(8.33) = 9 frames. An 18 s video (18,000,000 µs)
                    // then gives an interval of 2,000,000 µs, so frames are taken at 0 s, 2 s,
                    // through 16 s.
                    int frameLength = (int) Math.ceil((float) viewWidth / width);
                    long interval = duration / frameLength;
                    Bitmap bitmap;
                    long time;
                    for (int i = 0; i < frameLength; i++) {
                        time = i * interval;
                        // OPTION_CLOSEST_SYNC takes the nearest key frame, so neighbouring slots
                        // can show the same image when key frames are sparse.
                        bitmap = retriever.getFrameAtTime(
                                time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            // If scaling fails, for example on a null frame, the exception is
                            // printed and the unscaled value, possibly null, is stored. onDraw
                            // skips null entries.
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // frames are keyed by their index, which onDraw uses to look them up
                        frames.put(i, bitmap);
                    }
                    retriever.release();
                    // The result is posted instead of assigned here, because this runs on a task
                    // thread and the view is touched only on the main thread.
                    showFrames(frames);
                } catch (Throwable e) {
                    // Any failure, including the duration parse, is passed to the default
                    // uncaught-exception handler instead of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    private void showFrames(final LongSparseArray<Bitmap> frames) {
        new MainThreadPoster().postKeyed("", new Runnable() {
            @Override
            public void run() {
                TileView.this.frames = frames;
                TileView.this.invalidate();
            }
        }, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frames != null) {
            canvas.save();
            int paddingLeft = 0;
            for (int i = 0; i < frames.size(); i++) {
                // Frames are keyed 0 to n-1, so index i matches key i. A null entry is skipped and
                // its width is not added, so the next frame moves left to fill the gap.
                Bitmap bitmap = frames.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, paddingLeft, 0, null);
                    // The last frame can extend past the right edge, because the frame count was
                    // rounded up.
                    paddingLeft += bitmap.getWidth();
                }
            }
        }
    }

    /**
     * Every call starts a new extraction for the given video, using the width known at that
     * moment; before the view is laid out, the extraction starts once it has a width.
     */
    public void setVideo(Uri uri) {
        this.videoUri = uri;
        loadFrames();
    }

    /**
     * Posts runnables to the main looper. Keyed posts use one reference-counted KeyedRef per key
     * as the message token.
     */
    public final class MainThreadPoster {
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final Runnable runnable = msg.getCallback();
                if (runnable != null) {
                    runnable.run();
                    release((KeyedRef) msg.obj);
                } else {
                    super.handleMessage(msg);
                }
            }
        };

        private final Map<String, KeyedRef> refs = new HashMap<>();

        private MainThreadPoster() {
        }

        /**
         * An empty key posts the runnable directly. Any other key posts it at an absolute uptime
         * with that key's shared KeyedRef as the token, so all pending posts under one key carry
         * the same token.
         */
        public void postKeyed(String key, Runnable runnable, long delayMillis) {
            if ("".equals(key)) {
                handler.postDelayed(runnable, delayMillis);
            } else {
                final long time = SystemClock.uptimeMillis() + delayMillis;
                handler.postAtTime(runnable, acquire(key), time);
            }
        }

        private KeyedRef acquire(String key) {
            synchronized (refs) {
                KeyedRef keyedRef = refs.get(key);
                if (keyedRef == null) {
                    keyedRef = new KeyedRef(key);
                    refs.put(key, keyedRef);
                }
                ++keyedRef.refCount;
                return keyedRef;
            }
        }

        private void release(KeyedRef keyedRef) {
            synchronized (refs) {
                // The entry is removed only when its count reaches zero. If the map holds a
                // different ref for that key, that ref is put back.
                if (--keyedRef.refCount == 0) {
                    final String key = keyedRef.key;
                    final KeyedRef actualKeyedRef = refs.remove(key);
                    if (actualKeyedRef != keyedRef) {
                        refs.put(key, actualKeyedRef); // Put back immediately.
                    }
                }
            }
        }

        private final class KeyedRef {
            private final String key;
            private int refCount = 0;

            private KeyedRef(String key) {
                this.key = key;
            }
        }
    }
}
