/*
 * A text view that always draws its text in a medium-weight typeface read from the app's assets.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CorbelBoldTextViewMidium extends TextView {

    private static Typeface font;

    public CorbelBoldTextViewMidium(Context context)
    {
        this(context,null);
    }

    public CorbelBoldTextViewMidium(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public CorbelBoldTextViewMidium(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Only the first instance reads the font file; later instances reuse the typeface kept in
        // the static field, so it is loaded once per process.
        if(font==null)
            font = Typeface.createFromAsset(context.getAssets(), "avenirmedium.ttf");
        setTypeface(font);
    }
}
