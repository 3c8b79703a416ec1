/*
 * Reads the phone and password fields and posts them to the login url. On success it keeps the
 * token and the parsed user in UserManager, then lets route pick the next screen. The only local
 * check is for empty fields; every other refusal comes from the server and is shown with its
 * message. Network failures are split into no connection, timeout and any other error, each with
 * its own dialog.
 */
package com.tordetix.android.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs in with a phone number and a password; the server signs a new phone up on its first
 * login. The session is stored and the user goes on as LaunchActivity routes a stored session.
 */
public class LoginActivity extends Activity {
    private EditText mPhoneEdit;
    private EditText mPasswordEdit;
    /**
     * The Volley queue from VolleySingleton, set in onCreate before the button can be pressed.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_label_white);
        TextView label = (TextView) getWindow().findViewById(R.id.title_label);
        label.setText("登录");

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mPhoneEdit = (EditText) findViewById(R.id.login_phone);
        mPasswordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
        final String phone = mPhoneEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString();
        // Either field empty stops here with a toast and sends no request; e.g. a phone of two
        // spaces trims to empty.
        if (phone.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        CStringRequest request = new CStringRequest(this, Request.Method.POST, NetworkUrl.LoginURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getBoolean("success")) {
                        UserManager userManager = UserManager.getInstance(LoginActivity.this);
                        // The token and the user are both stored before route runs, so whichever
                        // screen comes next finds a stored session.
                        userManager.setToken(object.getString("token"));
                        // The user arrives as a JSON string under "user" and Gson maps it to User.
                        User user = new Gson().fromJson(object.getString("user"), User.class);
                        userManager.setUser(user);
                        route(user);
                    } else {
                        new CheeseDialog.Builder(LoginActivity.this).setMessage(object.getString("message")).create().show();
                    }
                } catch (Exception e) {
                    // A malformed response or a missing field only prints the stack trace; no
                    // dialog appears and the user stays on this screen.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof NoConnectionError) {
                    new CheeseDialog.Builder(LoginActivity.this).setMessage("请检查网络链接").create().show();
                } else if (volleyError instanceof TimeoutError) {
                    new CheeseDialog.Builder(LoginActivity.this).setMessage("请求超时").create().show();
                } else {
                    // A server error and any other Volley failure share this one message.
                    new CheeseDialog.Builder(LoginActivity.this).setMessage("登录失败").create().show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields, matching the urlencoded Content-Type set in getHeaders.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("password", password);
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * No nickname yet: the nickname screen; a chosen state: the main screen; else the state guide.
     */
    private void route(User user) {
        Intent intent;
        // A null nickname and an empty one both count as missing, and this check comes first, so
        // such a user goes to the nickname screen whatever the state.
        if (user.getNickName() == null || user.getNickName().equals("")) {
            intent = new Intent(this, UpdateNickNameActivity.class);
            // The nickname and guide screens both get Load_Login under their kLoadActivity key;
            // MineSettingActivity sends Load_Setting instead.
            intent.putExtra(UpdateNickNameActivity.kLoadActivity, UpdateNickNameActivity.Load_Login);
        } else if (user.getState() == 1 || user.getState() == 2 || user.getState() == 4) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, GuideActivity.class);
            intent.putExtra(GuideActivity.kLoadActivity, GuideActivity.Load_Login);
        }
        startActivity(intent);
        // Finishing after the start takes login off the back stack, so back from the next screen
        // does not return here.
        finish();
    }
}
