// Stand-in for the Jzvd video player bundled with EasyPhotos (com.huantansheng.easyphotos.play): a VideoView with play/pause; only the members this app calls.
package com.huantansheng.easyphotos.play;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/** Jzvd with a cover image (hidden while the video shows), a title, a time label and a fullscreen button (hidden). */
public class JzvdStd extends Jzvd {
    public ImageView thumbImageView;
    public TextView titleTextView;
    public TextView videoCurrentTime;
    public ImageView fullscreenButton;

    public JzvdStd(Context context) {
        this(context, null);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTextView = label(context, Gravity.TOP | Gravity.START);
        videoCurrentTime = label(context, Gravity.BOTTOM | Gravity.START);
        fullscreenButton = new ImageView(context);
        // This stub always hides the button and has no fullscreen mode, while the library's
        // JzvdStd button switches the player to fullscreen.
        fullscreenButton.setVisibility(GONE);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private TextView label(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    @Override
    public void setUp(String url, String title) {
        super.setUp(url, title);
        titleTextView.setText(title);
    }

    @Override
    protected void setState(int newState) {
        super.setState(newState);
        if (thumbImageView != null) {
            thumbImageView.setVisibility(newState == STATE_PLAYING || newState == STATE_PAUSE ? GONE : VISIBLE);
        }
    }
}
