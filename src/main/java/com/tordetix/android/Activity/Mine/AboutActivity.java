/*
 * Shows the app's About screen with a custom title bar. Its back button acts like the system Back
 * key. The version line is built from the installed package's info, so versionName "1.2" with
 * versionCode 12 displays as "版本:   V1.2(12)".
 */
package com.tordetix.android.Activity.Mine;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordetix.android.R;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // can only install its layout after that call.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.onBackPressed();
            }
        });
        ((TextView)getWindow().findViewById(R.id.title_label)).setText("关于芝士妈妈");

        // If reading the package info fails, the exception is ignored and the version text keeps
        // whatever the layout defines.
        try {
            PackageManager pm = getPackageManager();
            // 得到包的信息，使用到了try case，找不到爆异常
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String version_name = packageInfo.versionName;
            int version_code = packageInfo.versionCode;
            String content = version_name + "(" + version_code + ")";
            TextView textViewContent = (TextView) findViewById(R.id.about_version_name);
            textViewContent.setText("版本:   V" + content);
        } catch (Exception e) {
        }
    }
}
