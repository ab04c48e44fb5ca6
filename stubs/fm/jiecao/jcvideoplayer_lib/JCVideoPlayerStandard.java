// Stand-in for the JieCao video player library (not served here): a plain player over android's VideoView.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class JCVideoPlayerStandard extends FrameLayout {
    private static JCVideoPlayerStandard playing;

    public final ImageView thumbImageView;
    public final ImageView startButton;
    public final ImageView fullscreenButton;
    private final VideoView videoView;
    private String url;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        thumbImageView = new ImageView(context);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // No click listener is set, so this button does nothing here; in the library it switches
        // to full screen.
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        startButton.setOnClickListener(v -> play());
        videoView.setOnCompletionListener(mp -> startButton.setVisibility(VISIBLE));
    }

    /** Sets the video to play; screen and title are not shown by this plain player. */
    public void setUp(String url, int screen, Object... title) {
        this.url = url;
    }

    private void play() {
        releaseAllVideos();
        playing = this;
        thumbImageView.setVisibility(GONE);
        startButton.setVisibility(GONE);
        videoView.setVideoPath(url);
        videoView.start();
    }

    /** Stops the player that is playing, if any. */
    public static void releaseAllVideos() {
        if (playing != null) {
            playing.videoView.stopPlayback();
            playing = null;
        }
    }
}
