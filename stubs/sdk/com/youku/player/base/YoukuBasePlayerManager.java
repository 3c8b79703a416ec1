// Stand-in for the video player SDK's player manager: takes the activity's calls and does nothing.
package com.youku.player.base;

import android.app.Activity;
import android.content.res.Configuration;

public abstract class YoukuBasePlayerManager {
    public boolean autoPaly;

    public YoukuBasePlayerManager(Activity activity) {
    }

    /**
     * Called by YoukuPlayerView.initialize with the player it made.
     */
    public abstract void onInitializationSuccess(YoukuPlayer player);

    public abstract void onSmallscreenListener();

    public abstract void onFullscreenListener();

    public abstract void setPadHorizontalLayout();

    public void addPlugins() {
    }

    public void setOrientionDisable() {
    }

    public void onCreate() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean onSearchRequested() {
        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
