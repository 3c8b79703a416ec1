/*
 * Single-method callback that receives a platform string through onShare.
 */
package com.tordetix.android.Interface;

public interface ShareCallBack {
    void onShare(String platform);
}
