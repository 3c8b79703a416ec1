// Stand-in for the video player SDK's player delegate.
package com.youku.player.ui.interf;

public interface IMediaPlayerDelegate {
    void setOrientionDisable();

    boolean isPlaying();
}
