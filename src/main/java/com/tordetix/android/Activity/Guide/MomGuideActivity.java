/*
 * Collects a baby's birth date and sex and posts them with the rest of the user's profile. Year,
 * month and day wheels list labels counting back from today: six years, the months of the current
 * year up to now, and the days up to today. Picking a year rebuilds the month and day lists, and
 * picking a month rebuilds the day list. getBirthday maps the three selected indices back to a
 * Date. Commit stores the birthday, state 2 and gender on the shared user and sends the modify
 * request. On success the screen sets RESULT_OK and finishes, which also lets GuideActivity
 * finish.
 */
package com.tordetix.android.Activity.Guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.CustomView.WheelView;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.AddLotteryRequest;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MomGuideActivity extends Activity {
    /**
     * GuideActivity passes this code to startActivityForResult and matches it in onActivityResult.
     */
    public static final int RequestCode = 475;

    /**
     * Same key as GuideActivity.kLoadActivity; GuideActivity forwards its own load source under
     * it.
     */
    public static final String kLoadActivity = "loadActivity";
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Defaults to 0 when the extra is absent. A value of 0 matches neither success branch in
     * updateInfo, so a successful save then neither finishes nor navigates.
     */
    private int mLoad;
    public static final int Load_Login = 1;
    public static final int Load_Sign = 2;
    public static final int Load_Launch = 3;
    public static final int Load_Profile = 4;
    public static final int Load_UpdateNickName = 5;

    private WheelView mYearWheelView;
    private WheelView mMonthWheelView;
    private WheelView mDateWheelView;
    /**
     * These codes double as the babyGendar values that updateInfo sends: 1 for boy and 2 for girl.
     */
    private static final int SEX_BOY = 1;
    private static final int SEX_GIRL = 2;
    private int mSex = SEX_BOY;
    /**
     * The wheel label lists. The change handlers clear and refill them in place, then pass them to
     * setItems again.
     */
    ArrayList<String> mDates;
    ArrayList<String> mMonths;
    ArrayList<String> mYears;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_guidemom);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_back_label_yellow);
        mContext = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView label = (TextView)getWindow().findViewById(R.id.title_label);
        label.setText("宝宝生日");
        mLoad = getIntent().getIntExtra(kLoadActivity, 0);
        initData();
        initUI();
    }
    /**
     * Builds the initial lists from today. When today is day 15 of month 3, the months read 3月,
     * 2月, 1月 and the days run from 15日 down to 1日.
     */
    private void initData(){
        mDates = new ArrayList<String>();
        mMonths = new ArrayList<String>();
        mYears = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        //年
        for(int i = 0;i<6;i++){
            mYears.add((year-i)+"年");
        }
        //月
        for(int i = month;i>0;i--){
            mMonths.add(i+"月");
        }
        //日
        for(int i = date;i>0;i--){
            mDates.add(i+"日");
        }

    }



    private void initUI(){
        mYearWheelView = (WheelView)findViewById(R.id.year_wheel);
        mYearWheelView.setItems(mYears);
        // A year change rebuilds both the month and day wheels.
        mYearWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                onYearSelectChange();
            }
        });
        mMonthWheelView = (WheelView)findViewById(R.id.month_wheel);
        mMonthWheelView.setItems(mMonths);
        // A month change rebuilds only the day wheel.
        mMonthWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                onMontSelectChange();
            }
        });
        mDateWheelView = (WheelView)findViewById(R.id.date_wheel);
        // The day wheel has no listener; its index is read only by getBirthday.
        mDateWheelView.setItems(mDates);
        findViewById(R.id.mommy_Commit_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever these branches store, updateInfo later sets babyGendar again from mSex,
                // so the value sent depends only on mSex.
                if(mSex==SEX_BOY) {
                    User user = UserManager.getInstance(MomGuideActivity.this).getUser();
                    user.setBabyGendar(1);
                }
                if(mSex==SEX_GIRL){

                    User user = UserManager.getInstance(MomGuideActivity.this).getUser();
                    user.setBabyGendar(1);
                }
                updateInfo();
            }
        });
        setSexListener();
    }

    private void setSexListener(){
        // Draws the default selection (boy) once before any click can change it.
        onSexChangeListener();
        findViewById(R.id.sex_boy_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSex = SEX_BOY;
                onSexChangeListener();
            }
        });
        findViewById(R.id.sex_girl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSex = SEX_GIRL;
                onSexChangeListener();
            }
        });
    }
    /**
     * Highlights the chosen side with the on background, black text and the select icon, and gives
     * the other side the off background, white text and the unselect icon.
     */
    private void onSexChangeListener(){
        if(mSex==SEX_BOY){
            findViewById(R.id.sex_boy_content).setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_child_on_bg));
            findViewById(R.id.sex_girl_content).setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_child_off_bg));
            TextView boyText = (TextView)findViewById(R.id.sex_boy_text);
            TextView girlText = (TextView)findViewById(R.id.sex_girl_text);
            boyText.setTextColor(getResources().getColor(R.color.black));
            girlText.setTextColor(getResources().getColor(R.color.white));
            ImageView boyImage = (ImageView)findViewById(R.id.sex_boy_image);
            ImageView girlImage = (ImageView)findViewById(R.id.sex_girl_image);
            boyImage.setImageDrawable(getResources().getDrawable(R.drawable.mommy_boy_select_icon));
            girlImage.setImageDrawable(getResources().getDrawable(R.drawable.mommy_girl_unselect_icon));
        }else if(mSex==SEX_GIRL){

            findViewById(R.id.sex_girl_content).setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_child_on_bg));
            findViewById(R.id.sex_boy_content).setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_child_off_bg));
            TextView boyText = (TextView)findViewById(R.id.sex_boy_text);
            TextView girlText = (TextView)findViewById(R.id.sex_girl_text);
            boyText.setTextColor(getResources().getColor(R.color.white));
            girlText.setTextColor(getResources().getColor(R.color.black));
            ImageView boyImage = (ImageView)findViewById(R.id.sex_boy_image);
            ImageView girlImage = (ImageView)findViewById(R.id.sex_girl_image);
            boyImage.setImageDrawable(getResources().getDrawable(R.drawable.mommy_boy_unselect_icon));
            girlImage.setImageDrawable(getResources().getDrawable(R.drawable.mommy_girl_select_icon));
        }
    }

    private void onYearSelectChange(){
        int indexYear = mYearWheelView.getSeletedIndex();
        Calendar calendar = Calendar.getInstance();
        int month = 12;
        int day = 1;
        mMonths.clear();
        mDates.clear();
        // The month wheel goes back to index 0 below, so the days are those of its first month:
        // up to today in the current year, December's in a past one.
        if(indexYear==0){
            month = calendar.get(Calendar.MONTH)+1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }else {
            // Sets the calendar to the 1st of December (month 12 - 1 = 11) of the chosen year. Day
            // 1 keeps the lenient Calendar from rolling into another month, so getActualMaximum
            // returns December's 31.
            calendar.set(calendar.get(Calendar.YEAR)-indexYear,month-1,1);
            day = calendar.getActualMaximum(calendar.DATE);
        }

        for(int i = month;i>0;i--){
            mMonths.add(i+"月");
        }

        //日
        for(int i = day;i>0;i--){
            mDates.add(i+"日");
        }
        mMonthWheelView.setItems(mMonths);
        mMonthWheelView.refreshItemView(mMonthWheelView.getSeletedIndex());
        // Both wheels go back to index 0, which keeps their positions in step with the freshly
        // built lists.
        mMonthWheelView.setSeletion(0);
        mDateWheelView.setItems(mDates);
        mDateWheelView.refreshItemView(mDateWheelView.getSeletedIndex());
        mDateWheelView.setSeletion(0);

    }
    private void onMontSelectChange(){
        Calendar calendar = Calendar.getInstance();
        int indexYear = mYearWheelView.getSeletedIndex();
        int indexMonth = mMonthWheelView.getSeletedIndex();
        mDates.clear();
        int day = 1;
        // Only the current month of the current year stops at today; every other month lists all
        // of its days.
        if(indexYear==0&&indexMonth==0){
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }else {
            // The month as getBirthday reads it: for a past year index 0 is December (11), for
            // the current year the months count back from the current one.
            int month = indexYear==0 ? calendar.get(Calendar.MONTH)-indexMonth : 11-indexMonth;
            // Day 1 keeps the lenient Calendar from rolling over. For example, setting February
            // while the calendar's day is 31 would land in March and give the wrong maximum.
            calendar.set(calendar.get(Calendar.YEAR)-indexYear,month,1);
            day = calendar.getActualMaximum(calendar.DATE);
        }

        //日
        for(int i = day;i>0;i--){
            mDates.add(i+"日");
        }
        mDateWheelView.setItems(mDates);
        mDateWheelView.refreshItemView(mDateWheelView.getSeletedIndex());
        mDateWheelView.setSeletion(0);

    }

    /**
     * Inverts the wheel indices. For the current year, month index 0 and day index 3, the result
     * is today's day minus 3, so day 12 when today is 15. For year index 2, month index 1
     * (November, zero-based 10) and day index 0, the result is day 30.
     */
    private Date getBirthday(){
        int indexYear = mYearWheelView.getSeletedIndex();
        int indexMonth = mMonthWheelView.getSeletedIndex();
        int indexDay = mDateWheelView.getSeletedIndex();
        // The calendar keeps the current time of day, because set(year, month, day) does not touch
        // the hour fields. The formatted birthday therefore carries the time of the commit.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR)-indexYear;
        int month = 11-indexMonth;
        int day = 1;
        if(indexYear==0){
            // For the current year, month index 0 is the current month; index 2 with MONTH 2 gives
            // zero-based month 0, January.
            month = calendar.get(Calendar.MONTH)-indexMonth;
            if(indexMonth==0){
                day = calendar.get(Calendar.DAY_OF_MONTH)-indexDay;
            }else {
                calendar.set(year,month,1);
                day = calendar.getActualMaximum(calendar.DATE)-indexDay;
            }
        }else {
            calendar.set(year,month,1);
            day = calendar.getActualMaximum(calendar.DATE)-indexDay;
        }
        // day is at least 1 here because each day index stays within the list built for the
        // selected month.
        calendar.set(year,month,day);
        return calendar.getTime();

    }

    private void updateInfo(){
        final User user = UserManager.getInstance(MomGuideActivity.this).getUser();
        // With no stored user, nothing is changed and no request is sent.
        if (user!=null) {
            Date date = getBirthday();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String birth = df.format(date);
            // Starts from the stored value, but both sex codes then replace it with 1 or 2.
            long gend = user.getBabyGendar();
            if(mSex==SEX_BOY){
                gend = 1;
            }
            if(mSex==SEX_GIRL){
                gend = 2;
            }
            user.setBirthday(birth);
            // Sets state 2, the same value that GuideActivity stores when this screen is chosen.
            user.setState(2);
            user.setBabyGendar(gend);

            final String token = UserManager.getInstance(this).getToken();
            String url = NetworkUrl.ModifyUserUrl;
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i("zhishi", s);
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.getBoolean("success")) {
                            // For the profile source, RESULT_OK makes GuideActivity's
                            // onActivityResult finish that screen as well.
                            if (mLoad == Load_Profile) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            // For the launch, login, sign and nickname sources, the lottery
                            // request is issued and MainActivity is opened. RESULT_OK then also
                            // closes GuideActivity behind it.
                            if (mLoad == Load_Launch||mLoad==Load_Login||mLoad==Load_Sign||mLoad==Load_UpdateNickName) {
                                AddLotteryRequest addLotteryRequest = new AddLotteryRequest(MomGuideActivity.this);
                                addLotteryRequest.addInfoFinishLottery(token);
                                Intent intent = new Intent(MomGuideActivity.this, MainActivity.class);
                                MomGuideActivity.this.startActivity(intent);
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            // A missing key makes getBoolean or getString throw, and the empty
                            // catch swallows it without showing anything.
                            String msg = object.getString("message");
                            CheeseDialog dialog = new CheeseDialog.Builder(MomGuideActivity.this).setMessage(msg).create();
                            dialog.show();
                        }
                    } catch (Exception e) {

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.i("zhishi", "error");
                    errorHandler(volleyError);
                }
            }) {
                @Override
                public Map<String,String> getHeaders()throws AuthFailureError{
                    Map<String,String > headers = new HashMap<String,String>();
                    headers.put("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Reads the user captured when updateInfo ran, which already holds the new
                    // birthday, state and gender.
                    Map<String ,String > params = new HashMap<String, String>();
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
    }

    /**
     * Same handling as in GuideActivity. A NoConnectionError shows its dialog and then also
     * reaches the else branch, where any response body is parsed but not used.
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
