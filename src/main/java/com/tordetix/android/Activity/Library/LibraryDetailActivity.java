package com.tordetix.android.Activity.Library;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.R;

/**
 * The detail of a library lesson (ownerType 4). It is the playground detail screen, which already
 * uses the library's tab menu, given the lesson that its callers send under kIntent_Lesson, under
 * the library's title. A lesson without a period shows no activity time or state.
 */
public class LibraryDetailActivity extends PlaygroundDetailActivity {

	public static final String kIntent_Lesson = "kIntent_Lesson";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(kPlaygroundContent, getIntent().getStringExtra(kIntent_Lesson));
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.playground_label)).setText("图书馆");
		if(mLesson.getStartTime() == null){
			findViewById(R.id.playground_time).setVisibility(View.GONE);
			findViewById(R.id.playground_check).setVisibility(View.GONE);
		}
	}
}
