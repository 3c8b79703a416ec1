/*
 * Placeholder timetable screen whose only button opens SelectHostpitalActivity with request code
 * 988. When that screen returns under this code, this activity finishes whatever the result code
 * is, so a cancelled selection closes it as well.
 */
package com.tordetix.android.Activity.Hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordetix.android.R;

public class HospitalNullActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_hospital_null);


        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tv = (TextView) getWindow().findViewById(R.id.title_label);
        tv.setText("课程表");

        findViewById(R.id.hospital_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HospitalNullActivity.this,SelectHostpitalActivity.class);
                startActivityForResult(intent,988);
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so the screen closes after both a completed and a
        // cancelled selection.
        if(requestCode == 988){

            finish();
        }

    }
}
