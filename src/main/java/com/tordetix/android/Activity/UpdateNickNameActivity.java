/*
 * Lets the signed-in user edit their nickname, sends it with the other cached user fields to the
 * server, and then chooses the next screen based on where it was opened from. onCreate reads
 * kLoadActivity into mLoad, shows the title's back button only for profile or settings entry, and
 * wires the title's commit text to updateInfo. updateInfo checks length, the cached user and the
 * characters before posting. On success it updates the cached nickname and either returns
 * RESULT_OK or starts a guide or the main screen, depending on mLoad, the user's state and
 * birthday. dispatchTouchEvent hides the soft keyboard when a touch ends away from the focused
 * field.
 */
package com.tordetix.android.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Activity.Guide.MomGuideActivity;
import com.tordetix.android.Activity.Guide.PregnantGuideActivity;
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

public class UpdateNickNameActivity extends Activity{

    private EditText mEditText;
    private Context mContext;
    /**
     * The entry point taken from the kLoadActivity extra. With no extra it stays 0, which matches
     * no Load_ constant, so the back button is hidden and a successful save goes to GuideActivity
     * through the final else.
     */
    private int mLoad = 0;

    /**
     * The Load_ values identify the starting screen and control both back-button visibility and
     * where a successful save leads.
     */
    public final static String kLoadActivity = "loadActivity";
    public final static int Load_Login = 1;
    public final static int Load_Sign = 2;
    public final static int Load_Launch= 3;
    public final static int Load_Profile= 4;
    public final static int Load_Setting = 5;

    public final static int RequestCode = 620;

    RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_updatenickname);

        mContext = this;

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_commit_yellow);
        View back = getWindow().findViewById(R.id.title_back);
        TextView labelTxt = (TextView)getWindow().findViewById(R.id.title_label);
        labelTxt.setText("修改昵称");

        TextView commit = (TextView)getWindow().findViewById(R.id.title_commit);
        commit.setText("保存");
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });

        mQueue = VolleySingleton.getInstance(UpdateNickNameActivity.this).getRequestQueue();

        mLoad = getIntent().getIntExtra(kLoadActivity,0);

        // Only profile and settings entries get a visible title back button; the sign-up, login
        // and launch flows hide it.
        if(mLoad != Load_Profile && mLoad != Load_Setting){
            back.setVisibility(View.GONE);
        }else{
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            back.setVisibility(View.VISIBLE);
        }

        initUI();
    }

    private void initUI(){
        mEditText = (EditText)findViewById(R.id.update_edit);

        UserManager.getInstance(UpdateNickNameActivity.this).getUser();

        // The field starts with the cached nickname.
        mEditText.setText(UserManager.getInstance(UpdateNickNameActivity.this).getUser().getNickName());
    }

    private Boolean checkName(String name){
        // Characters rejected outright; newline and tab are here, so they fail even though
        // notEmojiCharacter would let them through.
        String invalidName = "/\\:*?|\"\n\t~@#$%^&*():,.<>?;'\"“”：？》《、！@#￥%……&*（）~，。&！@#￥%……*（）——+[]｛｝【】｛｝";
        Boolean valid = true;
        // Checks char by char and stops at the first bad one. For example "ab#c" fails at '#'. An
        // emoji is stored as a surrogate pair whose halves lie in 0xD800 to 0xDFFF, so it fails
        // notEmojiCharacter.
        for (int i = 0; i < name.length(); i++) {
            char codePoint = name.charAt(i);
            if(invalidName.indexOf(codePoint)>=0){
                valid = false;
                break;
            }
            if (!notEmojiCharacter(codePoint)){
                valid = false;
                break;
            }
        }
        return valid;
    }

    /*检测是否有emoji字符*/
    private static boolean notEmojiCharacter(char codePoint) {
        // Returns true only inside the listed ranges; the control chars 0x1 to 0x8, the surrogate
        // block and 0xFFFE to 0xFFFF return false.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    private void updateInfo(){
        final String nickName = mEditText.getText().toString();
        // The length counts UTF-16 chars, so a single Chinese character is rejected and two pass.
        if(nickName == null || nickName.length() <2){
            Toast.makeText(UpdateNickNameActivity.this,"昵称太短",Toast.LENGTH_SHORT).show();
            return;
        }

        final User user = UserManager.getInstance(UpdateNickNameActivity.this).getUser();
        if(user == null){
            Toast.makeText(UpdateNickNameActivity.this,"未获取到用户",Toast.LENGTH_SHORT).show();
            return;
        }

        // The checks run in order (length, cached user, characters); the first failure shows a
        // toast and no request is sent.
        if(!checkName(nickName)){
            Toast.makeText(UpdateNickNameActivity.this,"昵称不符合规则",Toast.LENGTH_SHORT).show();
            return;
        }

        String url = NetworkUrl.ModifyUserUrl;
        CStringRequest req = new CStringRequest(mContext, Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("zhishi", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The cached nickname changes only after the server reports success.
                        User user = UserManager.getInstance(UpdateNickNameActivity.this).getUser();
                        user.setNickName(nickName);

                        // Profile and settings callers get RESULT_OK and this screen closes;
                        // sign-up goes to GuideActivity.
                        if(mLoad == Load_Profile || mLoad == Load_Setting){
                            setResult(RESULT_OK);
                            finish();
                        }else if(mLoad == Load_Sign){
                            Intent intent = new Intent(UpdateNickNameActivity.this, GuideActivity.class);
                            intent.putExtra(GuideActivity.kLoadActivity, GuideActivity.Load_UpdateNickName);
                            startActivity(intent);
                            finish();
                        }else if(mLoad == Load_Launch || mLoad == Load_Login){

                            // state 2: mommy, state 1: pregnant
                            if(user.getState() == 2L){
                                // A mommy with no birthday goes to MomGuideActivity, and mLoad is
                                // forwarded under the same key.
                                if(user.getBirthday() == null || user.getBirthday().equals("")){
                                    Intent intent = new Intent(UpdateNickNameActivity.this, MomGuideActivity.class);
                                    intent.putExtra(kLoadActivity, mLoad);
                                    startActivity(intent);
                                    finish();
                                }else{

                                    Intent intent = new Intent(UpdateNickNameActivity.this, MainActivity.class);

                                    startActivity(intent);
                                    finish();
                                }
                            }else if(user.getState() == 1L){
                                // Example: state 1 with birthday "" opens PregnantGuideActivity,
                                // which gets no extra.
                                if(user.getBirthday() == null || user.getBirthday().equals("")){
                                    Intent intent = new Intent(UpdateNickNameActivity.this, PregnantGuideActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    Intent intent = new Intent(UpdateNickNameActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }else{
                                // Any state other than 1 or 2 restarts the guide.
                                Intent intent = new Intent(UpdateNickNameActivity.this, GuideActivity.class);
                                intent.putExtra(GuideActivity.kLoadActivity, GuideActivity.Load_UpdateNickName);
                                startActivity(intent);
                                finish();
                            }
                        }else{
                            Intent intent = new Intent(UpdateNickNameActivity.this, GuideActivity.class);
                            intent.putExtra(GuideActivity.kLoadActivity, GuideActivity.Load_UpdateNickName);
                            startActivity(intent);
                            finish();
                        }
                    }else{
                        // On failure the server's message is shown in a dialog and the screen
                        // stays open so the user can edit and retry; a missing message key throws
                        // into the empty catch.
                        String msg = jsonObject.getString("message");
                        CheeseDialog cheeseDialog = new CheeseDialog.Builder(UpdateNickNameActivity.this)
                                .setMessage(msg)
                                .create();
                        cheeseDialog.show();

                    }

                }catch (Exception e){

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("zhishi", "error");
                errorHandler(volleyError);
            }

        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String,String>();
                headers.put("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();

                // The user is read again when Volley builds the body, and optional fields are sent
                // only when they are set. For example, a user with state 0, no birthday and no
                // image sends token, id and nickName plus only those remaining fields that pass
                // their checks.
                User user = UserManager.getInstance(UpdateNickNameActivity.this).getUser();
                String theToken = UserManager.getInstance(UpdateNickNameActivity.this).getToken();

                params.put("token",theToken);
                params.put("id",user.getRegId());

                if(nickName != null && !nickName.isEmpty()){
                    params.put("nickName",nickName);
                }

                // Zero or negative numbers count as unset and are left out.
                if(user.getState() > 0){
                    params.put("state",""+user.getState());
                }

                if(user.getBirthday() != null && !user.getBirthday().isEmpty()){
                    params.put("birthday",""+user.getBirthday());
                }

                if(user.getBabyGendar() > 0){
                    params.put("babyGendar",""+user.getBabyGendar());
                }

                if(user.getRegType() > 0){
                    params.put("regType",""+user.getRegType());
                }

                if(user.getImg() != null && !user.getImg().isEmpty()){
                    params.put("img",user.getImg());
                }

                if(user.getHospitalId() != null){
                    params.put("hospitalId",""+(user.getHospitalId()));
                }
                // keep the token out of the log
                Map<String,String> loggedParams = new HashMap<String,String>(params);
                loggedParams.remove("token");
                Log.i("zhishi update", loggedParams.toString());
                return params;
            }
        };

        mQueue.add(req);
    }

    private void errorHandler(VolleyError volleyError){
        // A missing connection and a timeout each get their own dialog. Other errors that carry a
        // response have their body logged.
        if(volleyError instanceof NoConnectionError){
            CheeseDialog cheeseDialog = new CheeseDialog.Builder(UpdateNickNameActivity.this)
                    .setMessage("请检查网络链接")
                    .create();
            cheeseDialog.show();
        }

        if(volleyError instanceof TimeoutError){
            CheeseDialog cheeseDialog = new CheeseDialog.Builder(UpdateNickNameActivity.this)
                    .setMessage("请求超时")
                    .create();
            cheeseDialog.show();
        }else if(volleyError.networkResponse != null) {

            // The body bytes are decoded with the platform default charset.
            String result = new String(volleyError.networkResponse.data);
            Log.i("zhishi nickname", result);

            try {
                JSONObject jsonObject = new JSONObject(result);

            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the release of a touch is handled, and only while some view has focus; everything
        // else passes straight through.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null)
            {
                // The event is dispatched first so that a tapped view can take focus before focus
                // is compared.
                boolean ret = super.dispatchTouchEvent(ev);
                View view = getCurrentFocus();
                if (view == null)
                    view = v;

                // If focus is unchanged and the touch lies inside v's on-screen bounds, the
                // keyboard stays; if focus moved to another EditText it also stays.
                if (view.equals(v))
                {
                    Rect rect = new Rect();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    rect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
                    int x = (int)ev.getX();
                    int y = (int)ev.getY();
                    if (rect.contains(x, y))
                        return ret;
                }
                else if (view instanceof EditText || view instanceof EditText)
                    return ret;

                //隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // Otherwise the keyboard is hidden and focus is cleared, so the touched field does
                // not keep its cursor.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
                return ret;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
