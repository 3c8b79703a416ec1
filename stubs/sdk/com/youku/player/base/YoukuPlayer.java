// Stand-in for the video player SDK's player: "plays" a video by showing its id in the player view.
package com.youku.player.base;

import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class YoukuPlayer implements IMediaPlayerDelegate {
    private final YoukuPlayerView mView;

    YoukuPlayer(YoukuPlayerView view) {
        mView = view;
    }

    public IMediaPlayerDelegate getmMediaPlayerDelegate() {
        return this;
    }

    public void playVideo(String vid) {
        mView.setText(vid);
    }

    @Override
    public void setOrientionDisable() {
    }

    @Override
    public boolean isPlaying() {
        return mView.getText().length() > 0;
    }
}
