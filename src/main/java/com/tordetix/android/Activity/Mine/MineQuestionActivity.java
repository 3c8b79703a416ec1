/*
 * Lists the user's own consultations in a pull-to-refresh list that pages in groups of ten,
 * posting to QueryAllConsulations with forUser set to true. onCreate sets up the custom title,
 * then initData fills mContext and mQueue, then initUI builds the list, and only then is page 1
 * fetched. Pull-down replaces mConsulations with page 1. Pull-up appends the next page whenever
 * the list size is a multiple of ten. successHandler does the shared Gson parsing, the switch
 * between the empty icon and the list, and the decision to keep or stop load-more.
 */
package com.tordetix.android.Activity.Mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.tordetix.android.Adapter.QuestionAdapter;
import com.tordetix.android.CustomView.ZrcListView.ZrcAbsListView;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleFooter;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleHeader;
import com.tordetix.android.Models.Message.ExtConsulation;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineQuestionActivity extends Activity{

    /**
     * Passed by the side menu when it starts this screen for a result.
     */
    public static final int RequestCode = 572;

    private Context mContext;

    private QuestionAdapter mAdapter;
    private RequestQueue mQueue;
    private ZrcAbsListView mListView;
    /**
     * The adapter holds this same list, and the page numbers come from its size. Entries are
     * therefore only appended, or cleared on refresh.
     */
    private ArrayList<ExtConsulation> mConsulations = new ArrayList<ExtConsulation>();
    private boolean shouldLoadMore = true;

    @Override
    protected void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

        // The title feature is requested before setContentView, which Android requires. The title
        // layout is set with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_mine_question);
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView)getWindow().findViewById(R.id.title_label)).setText("我的问题");

        // This order matters. The refresh request needs mContext and mQueue from initData, and its
        // response touches mListView and mAdapter from initUI.
        initData();
        initUI();

        refreshHeaderSearchResult();
    }

    private void initData(){
        mContext = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    }

    private void initUI(){
        // The adapter gets mConsulations by reference, so later appends and clears appear after
        // notifyDataSetChanged.
        mAdapter = new QuestionAdapter(this,mConsulations);
        mListView = (ZrcAbsListView)findViewById(R.id.question_ListView);
        mListView.setAdapter(mAdapter);

        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(getResources().getColor(R.color.text_num_gray));
        header.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mListView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mListView.setFootable(footer);

        // Load-more is on from the start. successHandler switches it off after a short or empty
        // page, and a refresh switches it back on.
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
        // 30 items give 30 % 10 = 0, so page 30 / 10 + 1 = 4 is requested. 34 items mean the last
        // page was short, and nothing is sent.
        if(mConsulations.size() % 10 == 0) {
            final int page = (mConsulations.size() / 10) + 1;
            // The token is captured when the request is built, so the request uses the value from
            // the moment of the gesture.
            final String token = UserManager.getInstance(mContext).getToken();
            String url = NetworkUrl.QueryAllConsulations;
            Log.i("zhishi ",url);

            CStringRequest stringRequest = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        JSONObject result = new JSONObject(response);
                        boolean success = result.getBoolean("success");
                        // A refresh answered since this page was asked for has replaced the list,
                        // and then the page no longer follows it.
                        if(success && mConsulations.size() == (page - 1) * 10){
                            JSONArray data = result.getJSONArray("data");
                            Log.i("zhishi","consulation success "+data.length());
                            successHandler(data);
                        }
                    }
                    catch(Exception e){}
                    // Both indicators are finished whether the page was accepted, skipped as stale
                    // or failed to parse, because these calls sit outside the try block.
                    mListView.setRefreshSuccess();
                    mListView.setLoadMoreSuccess();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The list is untouched on failure, so the next pull-up asks for the same page
                    // number again.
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
                    // Appending the boolean sends the literal string "true". The page-1 refresh
                    // sends the same value.
                    params.put("forUser", true+"");
                    return params;
                }
            };
            mQueue.add(stringRequest);
        }
    }

    /**
     * Always fetches page 1 and replaces the whole list on success, which restarts paging even
     * after a short last page.
     */
    public void refreshHeaderSearchResult(){
        final String token = UserManager.getInstance(mContext).getToken();
        String url = NetworkUrl.QueryAllConsulations;
        Log.i("zhishi ",url);
        CStringRequest stringRequest = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject result = new JSONObject(response);
                    boolean success = result.getBoolean("success");
                    if(success){
                        JSONArray data = result.getJSONArray("data");
                        Log.i("zhishi","consulation success "+data.length());
                        // The list is emptied and load-more is re-enabled before successHandler
                        // runs, so its checks see only this page: 10 items keep load-more on, and
                        // 4 items turn it off.
                        mConsulations.clear();
                        shouldLoadMore = true;
                        mListView.startLoadMore();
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
                // Only the header shows a failure. The consultations already listed stay visible.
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
                params.put("forUser", true+"");
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Appends the parsed items, then chooses between the empty icon and the list from the total
     * size of mConsulations.
     */
    private void successHandler(JSONArray data){
        Gson gson = new Gson();
        if(data.length() == 0){
            //没有更多了
            mListView.stopLoadMore();
        }

        // A bad item ends the loop early. Earlier items stay, and the resulting partial page
        // switches load-more off below.
        try{
            for(int j=0;j<data.length();j++){
                ExtConsulation consulation = gson.fromJson(data
                        .getJSONObject(j).toString(), ExtConsulation.class);
                mConsulations.add(consulation);
            }
            if(data.length()==0)
            {
                shouldLoadMore=false;
                mListView.stopLoadMore();
            }
        }
        catch(Exception e){
        }

        // After two full pages there are 20 items, and 20 % 10 is 0, so the footer stays active. A
        // following empty page is stopped by the length checks above.
        if(mConsulations.size()>0){
            findViewById(R.id.question_Null_Icon).setVisibility(View.GONE);
            findViewById(R.id.question_ListView).setVisibility(View.VISIBLE);

            //如果请求返回的资讯数量小于10，关闭上拉加载
            if(mConsulations.size() % 10!= 0){
                mListView.stopLoadMore();
            }
            mAdapter.notifyDataSetChanged();
        }
        else{
            findViewById(R.id.question_Null_Icon).setVisibility(View.VISIBLE);
            findViewById(R.id.question_ListView).setVisibility(View.GONE);
        }
    }

    /**
     * Shows a short toast for a missing connection or a timeout. Other errors give the user no
     * message.
     */
    private void errorHandler(VolleyError error){
        if(error instanceof NoConnectionError){
            //热点连接没打开
            Toast.makeText(mContext,"请检查网络链接",Toast.LENGTH_SHORT).show();
        }
        if(error instanceof TimeoutError){
            //请求超时
            Toast.makeText(mContext,"请求超时",Toast.LENGTH_SHORT).show();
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
