/*
 * Shows the screen SearchActivity opens when a lesson query returns an empty data array, with a
 * yellow custom title bar and a fixed title.
 */
package com.tordetix.android.Activity.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordetix.android.Activity.ComplaintActivity;
import com.tordetix.android.R;

public class SearchResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_search_result);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);

        // The title's back button behaves like the system back key.
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleTv= (TextView) getWindow().findViewById(R.id.title_label);
        titleTv.setText("搜索结果");

        // The complaint button opens ComplaintActivity from this empty-result screen.
        findViewById(R.id.complaint_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchResultActivity.this, ComplaintActivity.class);
                startActivity(intent);
            }
        });

    }


}
