/*
 * Shows the user's saved lessons in a pull-to-refresh list that pages in groups of ten. Pull-down
 * runs refreshHeaderSearchResult, which fetches page 1 and replaces mLessons. Pulling up at the
 * footer runs refreshSearchResult, which fetches the next page and appends it. Both post the
 * stored token to QueryFavorURL on the shared Volley queue and pass the returned array to
 * successHandler. successHandler parses it with Gson, grows mLessons, swaps the empty icon and the
 * list, and decides whether load-more stays on. The adapter reads mLessons directly, so the list
 * changes on screen after that list changes and notifyDataSetChanged runs.
 */
package com.tordetix.android.Activity.Mine;

import android.app.Activity;
import android.content.Context;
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
import com.google.gson.Gson;
import com.tordetix.android.Adapter.CheeseItemAdapter;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleFooter;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleHeader;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineCollectActivity extends Activity {

    /**
     * Passed by the side menu when it starts this screen for a result.
     */
    public static final int RequestCode = 574;

    private Context mContext;

    private CheeseItemAdapter mAdapter;
    private RequestQueue mQueue;
    private ZrcListView mListView;
    /**
     * The paging arithmetic reads this list's size. It assumes the list holds complete pages of
     * ten followed by at most one shorter page, so entries are only appended or cleared.
     */
    private ArrayList<ExtLesson> mLessons = new ArrayList<ExtLesson>();
    private boolean shouldLoadMore = true;


    @Override
    protected void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws. The custom
        // title layout is installed with setFeatureInt afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_collect);

        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);

        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mContext = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        ((TextView)getWindow().findViewById(R.id.title_label)).setText("我的收藏");

        initListView();

        // The first page is fetched at once, before any pull gesture.
        refreshHeaderSearchResult();
    }

    private void initListView(){
        mListView = (ZrcListView)findViewById(R.id.collect_ListView);

        // The adapter shares mLessons by reference, so appends and clears reach the screen on the
        // next notifyDataSetChanged.
        mAdapter = new CheeseItemAdapter(this,mLessons);
        mListView.setAdapter(mAdapter);

        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(getResources().getColor(R.color.text_num_gray));
        header.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mListView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mListView.setFootable(footer);

        // Load-more starts enabled. successHandler turns it off after a short or empty page, and a
        // pull-down refresh turns it back on.
        mListView.startLoadMore();

        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refreshHeaderSearchResult();
            }
        });

        mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refreshSearchResult();
            }
        });
    }

    public void refreshSearchResult(){
        // With 20 lessons, 20 % 10 is 0, so page 20 / 10 + 1 = 3 is requested. With 23 lessons the
        // last page was short and no request is sent.
        if(mLessons.size() % 10 == 0 && shouldLoadMore) {
            final int page = (mLessons.size() / 10) + 1;
            // The token is read here and captured in the request, so the request carries the token
            // that was current when the gesture happened.
            final String token = UserManager.getInstance(mContext).getToken();
            String url = NetworkUrl.QueryFavorURL;
            Log.i("zhishi  ",url);

            CStringRequest stringRequest = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        JSONObject result = new JSONObject(response);
                        boolean success = result.getBoolean("success");
                        // A refresh answered since this page was asked for has replaced the list,
                        // and then the page no longer follows it.
                        if(success && mLessons.size() == (page - 1) * 10)
                        {
                            Log.i("zhishi ","Favor success");
                            JSONArray data = result.getJSONArray("data");
                            successHandler(data);
                        }
                    }
                    catch(Exception e){}

                    // These run after accepted, stale and unparseable responses alike. A swallowed
                    // exception skips only the rest of the try block, so both spinners still stop.
                    mListView.setRefreshSuccess();
                    mListView.setLoadMoreSuccess();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed page leaves mLessons unchanged, so the next pull-up computes and
                    // requests the same page number again.
                    mListView.setLoadMoreSuccess();
                    errorHandler(error);
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    return headers;
                }
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("pageSize", "10");
                    params.put("pageNumber", page + "");
                    return params;
                }
            };
            mQueue.add(stringRequest);
        }
    }

    /**
     * Always asks for page 1, whatever the list holds, so it also restarts paging after a short
     * last page.
     */
    public void refreshHeaderSearchResult(){
        final String token = UserManager.getInstance(mContext).getToken();
        String url = NetworkUrl.QueryFavorURL;
        Log.i("zhishi  ",url);

        CStringRequest stringRequest = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject result = new JSONObject(response);
                    boolean success = result.getBoolean("success");
                    if(success)
                    {
                        JSONArray data = result.getJSONArray("data");
                        Log.i("zhishi ","Favor success "+data.length());
                        // Load-more is turned back on and the list is emptied before
                        // successHandler appends. The size check then sees only this page: 7 items
                        // give 7 % 10 = 7 and load-more goes off again, while 10 items keep it on.
                        shouldLoadMore = true;
                        mListView.startLoadMore();
                        mLessons.clear();
                        successHandler(data);
                    }
                }
                catch(Exception e){}

                mListView.setRefreshSuccess();
                mListView.setLoadMoreSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh only marks the header as failed. The old list stays on screen.
                mListView.setRefreshFail();
                errorHandler(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("pageSize", "10");
                params.put("pageNumber", "1");
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Appends the parsed page to mLessons, then picks the empty icon or the list from the total
     * size, not from this page alone.
     */
    private void successHandler(JSONArray data){
        Gson gson = new Gson();
        if(data.length() == 0){
            //没有更多了
            mListView.stopLoadMore();
        }

        // Parsing stops at the first item that fails. Items already added stay, which can leave a
        // partial page and so switch load-more off below.
        try{
            for(int j =0;j<data.length();j++){
                ExtLesson lesson = gson.fromJson(data.getJSONObject(j).toString(),ExtLesson.class);
                mLessons.add(lesson);
            }
        }
        catch(Exception e){}

        // Two full pages give 20 lessons, and 20 % 10 is 0, so load-more stays on. The next
        // pull-up asks for page 3; if that page is empty, the check at the top stops load-more.
        if(mLessons.size()>0){
            findViewById(R.id.collect_Null_Icon).setVisibility(View.GONE);
            findViewById(R.id.collect_ListView).setVisibility(View.VISIBLE);

            //如果请求返回的资讯数量小于10，关闭上拉加载
            if(mLessons.size()  % 10 != 0){
                mListView.stopLoadMore();
            }
            mAdapter.notifyDataSetChanged();
        }
        else{
            findViewById(R.id.collect_Null_Icon).setVisibility(View.VISIBLE);
            findViewById(R.id.collect_ListView).setVisibility(View.GONE);
        }
    }

    /**
     * Opens a dialog for a missing connection or a timeout. No other error type shows anything to
     * the user.
     */
    private void errorHandler(VolleyError error){
        if(error instanceof NoConnectionError){
            //热点连接没打开
            new CheeseDialog.Builder(MineCollectActivity.this).setMessage("请检查网络链接").create().show();
        }
        if(error instanceof TimeoutError){
            //请求超时
            new CheeseDialog.Builder(MineCollectActivity.this).setMessage("请求超时").create().show();
        }
        else if (error.networkResponse != null) {
            String responseBody = new String(error.networkResponse.data);
            try{
                new JSONObject(responseBody);
            }
            catch (Exception e){

            }
        }
    }

}
