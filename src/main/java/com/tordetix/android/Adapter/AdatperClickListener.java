package com.tordetix.android.Adapter;

/**
 * Customized listener of the ListView adapter
 */

public interface AdatperClickListener {
    /**
     * Most adapters pass 0 for selectPos. PlaygroundMainActivityAdapter passes its
     * PlaygroundAdapterTag or PlaygroundShareTag there, to tell which button was pressed.
     */
    public void onBtnClick(int position ,int selectPos);
}
