/*
 * Shows a status-choice screen whose behaviour depends on an integer load-source extra. That
 * source picks the title bar, adding a back button only for Load_Profile, and decides where a
 * successful save leads. Two of the choices set the shared user's state to 1 or 2 and open a
 * follow-up screen for a result; when either follow-up returns RESULT_OK, this screen finishes as
 * well. The third choice sets state 4, saves the user and posts the profile fields through the
 * shared Volley queue. On success it either finishes, or requests a lottery entry and opens
 * MainActivity.
 */
package com.tordetix.android.Activity.Guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.AddLotteryRequest;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuideActivity extends Activity {
    /**
     * Same string as MomGuideActivity.kLoadActivity, so the value forwarded in initUI is read back
     * there under the same key.
     */
    public static final String kLoadActivity = "loadActivity";
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Read from the launching intent with a default of 0. Since 0 matches no Load_ constant, an
     * intent without the extra takes every non-profile branch.
     */
    private int mLoad;
    public static final int Load_Login = 1;
    public static final int Load_Sign = 2;
    public static final int Load_Launch = 3;
    public static final int Load_Profile = 4;
    public static final int Load_UpdateNickName = 5;
    public static final int RequestCode = 477;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_guide);
        mLoad = getIntent().getIntExtra(kLoadActivity, 0);
        // Only the profile source gets the yellow title with a back handler; every other value,
        // including 0, gets the plain white title with no back button wired.
        if(mLoad ==Load_Profile){
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_back_label_yellow);
            TextView label = (TextView)getWindow().findViewById(R.id.title_label);
            label.setText("我的状态");
            getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        }else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_label_white);
            TextView label = (TextView)getWindow().findViewById(R.id.title_label);
            label.setText("我的状态");
        }
        mContext = this;
        // Requests go through the queue held by the singleton rather than a queue owned by this
        // activity.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        initUI();

    }

    private void initUI(){
        findViewById(R.id.guide_pregnant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes the state on the user object returned by the manager; unlike updateInfo,
                // this handler does not call setUser.
                User user = UserManager.getInstance(GuideActivity.this).getUser();
                user.setState(1);
                Intent intent = new Intent(GuideActivity.this,PregnantGuideActivity.class);
                // Forwards the load source so the follow-up screen chooses its own success route.
                intent.putExtra(kLoadActivity,mLoad);
                // Uses the target's request code so onActivityResult can recognise which screen
                // returned.
                GuideActivity.this.startActivityForResult(intent, PregnantGuideActivity.RequestCode);
            }
        });

        findViewById(R.id.guide_mommy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = UserManager.getInstance(GuideActivity.this).getUser();
                user.setState(2);
                Intent intent = new Intent(GuideActivity.this,MomGuideActivity.class);
                intent.putExtra(kLoadActivity,mLoad);
                GuideActivity.this.startActivityForResult(intent, MomGuideActivity.RequestCode);
            }
        });

        findViewById(R.id.guide_Into).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    updateInfo();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK closes this screen, so backing out of a follow-up, which leaves the
        // default cancelled result, returns here.
        if(requestCode==PregnantGuideActivity.RequestCode||requestCode==MomGuideActivity.RequestCode){
            if(resultCode==RESULT_OK){
                this.finish();
            }
        }
    }

    private void updateInfo(){
        // Captured as final for use inside getParams and the lottery request.
        final String token = UserManager.getInstance(GuideActivity.this).getToken();
        final User user = UserManager.getInstance(GuideActivity.this).getUser();
        // The user is saved with state 4 before the request is sent, so the stored state changes
        // even if the request later fails.
        user.setState(4);
        UserManager.getInstance(GuideActivity.this).setUser(user);
        String url = NetworkUrl.ModifyUserUrl;
        CStringRequest request = new CStringRequest(mContext,Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("zhishi", s);
                try{
                    JSONObject object = new JSONObject(s);
                    // A missing success or message key makes getBoolean or getString throw, and
                    // the empty catch below ignores it with no feedback to the user.
                    if(object.getBoolean("success")){
                        if(mLoad ==Load_Profile){
                            finish();
                        }else {
                            // For non-profile sources the lottery request is issued before moving
                            // to MainActivity, and this screen is then finished.
                            AddLotteryRequest addLotteryRequest = new AddLotteryRequest(GuideActivity.this);
                            addLotteryRequest.addInfoFinishLottery(token);
                            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                            GuideActivity.this.startActivity(intent);
                            finish();
                        }
                    }else {
                        String msg = object.getString("message");
                        CheeseDialog dialog = new CheeseDialog.Builder(GuideActivity.this).setMessage(msg).create();
                        dialog.show();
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
            public Map<String,String> getHeaders()throws AuthFailureError{
                Map<String,String > headers = new HashMap<String,String>();
                headers.put("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Re-reads the user when the request builds its body. Optional fields are added
                // only when they are non-empty or positive: state 4 is sent as "4", while a
                // babyGendar of 0 is left out.
                Map<String ,String > params = new HashMap<String, String>();
                User user = UserManager.getInstance(GuideActivity.this).getUser();
                params.put("token", token);
                params.put("id", user.getRegId());
                if(user.getNickName()!=null&&!user.getNickName().isEmpty())
                    params.put("nickName", user.getNickName());
                if(user.getState()>0)
                    params.put("state", user.getState() + "");
                if(user.getBirthday()!=null&&!user.getBirthday().isEmpty())
                    params.put("birthday", user.getBirthday() + "");
                if(user.getBabyGendar()>0)
                    params.put("babyGendar", user.getBabyGendar() + "");
                if(user.getRegType()>0)
                    params.put("regType", user.getRegType() + "");
                if(user.getImg()!=null&&!user.getImg().isEmpty())
                    params.put("img", user.getImg());
                if(user.getHospitalId()!=null)
                    params.put("hospitalId", user.getHospitalId() + "");
               // only the parameter names are logged, the token stays out of the log
               Log.i("zhishi",params.keySet().toString());
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * A NoConnectionError is not a TimeoutError, so after its dialog it also falls into the else
     * branch. For a non-timeout error that has a response, the body is only parsed as JSON; the
     * parsed object is not used.
     */
    private void errorHandler(VolleyError volleyError) {
        if(volleyError instanceof NoConnectionError){
            CheeseDialog dialog = new CheeseDialog.Builder(this).setMessage("请检查网络链接").create();
            dialog.show();
        }
        if(volleyError instanceof TimeoutError){
            CheeseDialog dialog = new CheeseDialog.Builder(this).setMessage("请求超时").create();
            dialog.show();
        }else{
            if(volleyError.networkResponse!=null) {
                String data = new String(volleyError.networkResponse.data);
                try{
                    new JSONObject(data);
                }catch (Exception e){

                }
            }
        }
    }
}
