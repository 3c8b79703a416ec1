/*
 * Each row of the settings layout starts one screen. The nickname and suggestion screens are
 * started for a result, and only a suggestion that comes back with RESULT_OK shows a confirmation.
 * Logging out empties the session in UserManager before the login screen starts.
 */
package com.tordetix.android.Activity.Mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordetix.android.Activity.Cheese.CheeseCommentActivity;
import com.tordetix.android.Activity.LoginActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.R;

/**
 * Settings, from the side menu: change the nickname, send a suggestion, about, and log out (the
 * stored token and user are cleared and the login screen starts a new task). A sent suggestion
 * is confirmed with "提交成功".
 */
public class MineSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) getWindow().findViewById(R.id.title_label)).setText("设置");

        findViewById(R.id.setting_nickName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineSettingActivity.this, UpdateNickNameActivity.class);
                // Load_Setting under kLoadActivity marks this caller; login sends Load_Login for
                // the same screen.
                intent.putExtra(UpdateNickNameActivity.kLoadActivity, UpdateNickNameActivity.Load_Setting);
                startActivityForResult(intent, UpdateNickNameActivity.RequestCode);
            }
        });
        findViewById(R.id.setting_suggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineSettingActivity.this, CheeseCommentActivity.class);
                // The comment screen is reused for suggestions, chosen by Type_Suggestion under
                // kType.
                intent.putExtra(CheeseCommentActivity.kType, CheeseCommentActivity.Type_Suggestion);
                startActivityForResult(intent, CheeseCommentActivity.RequestCode);
            }
        });
        findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MineSettingActivity.this, AboutActivity.class));
            }
        });
        findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager userManager = UserManager.getInstance(MineSettingActivity.this);
                // The token is set to empty and the user to null, both before the login screen
                // starts.
                userManager.setToken("");
                userManager.setUser(null);
                Intent intent = new Intent(MineSettingActivity.this, LoginActivity.class);
                intent.putExtra("LOGIN_MODE", 1);
                // CLEAR_TASK together with NEW_TASK removes every activity of the current task,
                // this one and the main screen included, so back from login leaves the app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled suggestion or any nickname result shows nothing.
        if (requestCode == CheeseCommentActivity.RequestCode && resultCode == RESULT_OK) {
            new CheeseDialog.Builder(this).setMessage("提交成功").create().show();
        }
    }
}
