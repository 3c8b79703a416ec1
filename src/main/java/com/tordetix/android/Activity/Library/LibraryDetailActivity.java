package com.tordetix.android.Activity.Library;

import android.os.Bundle;

import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;

/**
 * The detail of a library lesson (ownerType 4). It is the playground detail screen, which already
 * uses the library's tab menu, given the lesson that its callers send under kIntent_Lesson.
 */
public class LibraryDetailActivity extends PlaygroundDetailActivity {

    public static final String kIntent_Lesson = "kIntent_Lesson";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(kPlaygroundContent, getIntent().getStringExtra(kIntent_Lesson));
        super.onCreate(savedInstanceState);
    }
}
