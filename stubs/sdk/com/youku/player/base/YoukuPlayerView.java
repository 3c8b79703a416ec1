// Stand-in for the video player SDK's player view: shows the id of the video it plays as text.
package com.youku.player.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class YoukuPlayerView extends TextView {

    public YoukuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stand-in has no full screen, so it keeps the size its layout gives it.
     */
    public void setSmallScreenLayoutParams(ViewGroup.LayoutParams params) {
    }

    public void setFullScreenLayoutParams(ViewGroup.LayoutParams params) {
    }

    public void initialize(YoukuBasePlayerManager manager) {
        manager.onInitializationSuccess(new YoukuPlayer(this));
    }
}
