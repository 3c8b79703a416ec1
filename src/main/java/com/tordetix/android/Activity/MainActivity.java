package com.tordetix.android.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.tordetix.android.R;

/**
 * The home screen, where the onboarding ends.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
