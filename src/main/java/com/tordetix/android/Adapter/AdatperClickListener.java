package com.tordetix.android.Adapter;

/**
 * Customized listener of the ListView adapter
 */

public interface AdatperClickListener {
    /**
     * Every adapter here passes 0 for selectPos, so only position carries information.
     */
    public void onBtnClick(int position ,int selectPos);
}
