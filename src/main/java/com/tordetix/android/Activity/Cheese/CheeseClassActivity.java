/*
 * Shows a paged list of lesson search results. The list is first filled from a JSON array passed
 * in the launching intent, and the search criteria come from the intent as JSON too. A
 * pull-to-refresh posts those criteria for page 1 and replaces the list. A load-more asks for the
 * next page of 10, worked out from how many results are already held. Both responses go through
 * successHandler, which appends parsed lessons to the mResults list the adapter shows and turns
 * load-more on or off. Failed requests go to errorHandler.
 */
package com.tordetix.android.Activity.Cheese;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.tordetix.android.Adapter.CheeseItemAdapter;
import com.tordetix.android.CustomView.ZrcListView.ZrcAbsListView;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleFooter;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleHeader;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.Models.lesson.Search;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network callbacks and the list view touch the same mResults, mAdapter and mListView fields, so
 * they all assume the main thread that Volley delivers responses on.
 */
public class CheeseClassActivity extends Activity{

    private Context mContext;
    private TextView mTotalCount;
    private RequestQueue mQueue;

    private ZrcAbsListView mListView;
    private CheeseItemAdapter mAdapter;
    /**
     * The adapter is built over this very list, so clearing or appending here changes what is
     * shown once notifyDataSetChanged runs. Its size also decides which page comes next.
     */
    private ArrayList<ExtLesson> mResults;
    /**
     * This is parsed in initUI from the SEARCH extra. Both request builders read it in getParams,
     * so it must be set before either request is sent.
     */
    private Search mSearch;

    public static final int kRequestCode = 782;//请求code
    public static final String kResult = "searchResult";//结果
    public static String TOTAL_COUNT = "TOTAL_COUNT";//搜索结果总数
    public static String INIT_DATA = "INIT_DATA";//初始化显示的数据
    public static String SEARCH = "SEARCH";//搜索条件
    /**
     * The comment screen is started with this code, and onActivityResult checks it to show the
     * confirmation dialog.
     */
    public static final int kRequestCommentActivityCode = 783;//请求反馈页面

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Android requires window features to be requested before setContentView. The custom title
        // layout can only be set after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_cheese_class);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);

        mContext = this;
        // The app-wide Volley queue is used, so requests are not tied to this activity's own
        // queue.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView)getWindow().findViewById(R.id.title_label)).setText("搜索结果");

        findViewById(R.id.complaint_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,CheeseCommentActivity.class);
                intent.putExtra("commentType", CheeseCommentActivity.Type_Tucao);//搜索结果反馈
                startActivityForResult(intent, kRequestCommentActivityCode);
            }
        });

        // The order matters. initData creates mResults and the adapter that initUI attaches.
        // initUI parses mSearch, which the first-page request started next needs for its
        // parameters.
        initData();

        initUI();
        refreshHeaderSearchResult();

    }


    /**
     * 从其他页面接受的返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog appears only when the comment screen returns RESULT_OK. A cancel or any other
        // request code shows nothing.
        if(requestCode == kRequestCommentActivityCode && resultCode == Activity.RESULT_OK){
            new CheeseDialog.Builder(mContext).setMessage("提交成功").create().show();
        }
    }
    /**
     * A missing or empty INIT_DATA extra leaves the list empty. If any element fails to parse, the
     * loop stops silently and keeps the lessons parsed before it.
     */
    private void initData(){

        mResults = new ArrayList<ExtLesson>();
        mAdapter = new CheeseItemAdapter(this,mResults);

        String dataStr  = getIntent().getStringExtra(INIT_DATA);
        if(dataStr!= null && !dataStr.isEmpty()){
            try{
                JSONArray data = new JSONArray(dataStr);
                Gson gson = new Gson();
                for (int i=0; i<data.length(); i++) {
                    ExtLesson extLesson = gson.fromJson(data.getJSONObject(i).toString(), ExtLesson.class);
                    mResults.add(extLesson);
                }

            }catch (Exception e){

            }
        }

    }
    private void initUI() {

        mListView = (ZrcAbsListView) findViewById(R.id.result_ListView);

        mListView.setAdapter(mAdapter);
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(getResources().getColor(R.color.text_num_gray));
        header.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mListView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mListView.setFootable(footer);

        // Pulling down always reloads from page 1 and replaces the current results.
        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refreshHeaderSearchResult();
            }
        });
        // Scrolling to the end asks for the page after those already loaded.
        mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refreshSearchResult();
            }
        });
        mListView.startLoadMore();

        mTotalCount = (TextView) findViewById(R.id.cheese_class_totalCount);

        final TextView keyWordView = (TextView) findViewById(R.id.cheese_class_keyword);

        // The keyword label prefers the free text, then the second tag, then the first tag. If all
        // are empty the label is left as laid out. A parse failure is swallowed, which leaves
        // mSearch unset.
        try {
            mSearch = new Gson().fromJson(getIntent().getStringExtra(SEARCH), Search.class);
            if (mSearch.getText()!=null&&!mSearch.getText().isEmpty()) {
                keyWordView.setText(mSearch.getText());
            }else if(mSearch.getSecondTag()!=null&&!mSearch.getSecondTag().isEmpty()){
                keyWordView.setText(mSearch.getSecondTag());
            }else if (mSearch.getFirstTag() != null && !mSearch.getFirstTag().isEmpty()){
                keyWordView.setText(mSearch.getFirstTag());
            }
        }catch(Exception e){

        }
    }


    /**
     * A new page is requested only when the count is a whole number of pages. For example, 20
     * results give page 20/10+1 = 3, and 0 results give page 1. With 25 results nothing is sent,
     * because the last page was already short.
     */
    public void refreshSearchResult(){
        if(mResults.size()%10==0) {
            final int page = mResults.size() / 10 + 1;
            // The page and token are captured as finals when the request is made, since getParams
            // runs later on the request's own schedule.
            final String token = UserManager.getInstance(mContext).getToken();

            String url = NetworkUrl.LessonQueryURL;
            Log.i("zhishi", url);
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // If the response lacks "success" or "data", the exception is
                                // swallowed and nothing is appended. The list callbacks below
                                // still end the pending spinner.
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {

                                    JSONArray data = jsonObject.getJSONArray("data");
                                    successHandler(data);

                                } else {
                                    String msg = jsonObject.getString("message");
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {

                            }
                            // Both the refresh and load-more states are ended, because either
                            // gesture can lead here.
                            mListView.setRefreshSuccess();
                            mListView.setLoadMoreSuccess();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    errorHandler(volleyError);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // This content type matches the form body that Volley builds from getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // The search criteria are combined with the token and the paging fields on
                    // every send.
                    HashMap<String, String> params = mSearch.generateSearchParams();
                    params.put("token", token);
                    params.put("pageSize", "10");
                    params.put("pageNumber", "" + page);

                    return params;
                }
            };
            mQueue.add(request);
        }
    }
    /**
     * This always fetches page 1 and, on success, replaces the list with that page and shows the
     * server's total count.
     */
    public void refreshHeaderSearchResult(){
        final String token = UserManager.getInstance(mContext).getToken();

        String url = NetworkUrl.LessonQueryURL;
        Log.i("zhishi", url);
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {

                                JSONArray data = jsonObject.getJSONArray("data");
                                // The list is cleared only inside the success branch. A failed or
                                // rejected response keeps the old results on screen.
                                mResults.clear();
                                successHandler(data);
                                // The total is read after the list is updated. If "totalCount" is
                                // missing, the list change stands and only the label stays stale.
                                mTotalCount.setText(jsonObject.getString("totalCount"));

                            } else {
                                String msg = jsonObject.getString("message");
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        }
                        mListView.setRefreshSuccess();
                        mListView.setLoadMoreSuccess();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = mSearch.generateSearchParams();
                params.put("token", token);
                params.put("pageSize", "10");
                params.put("pageNumber", 1+"");

                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * This appends one page of lessons to mResults and decides whether more can be loaded. For
     * example, a page of 10 added to 10 gives 20, so load-more is started. A page of 4 added to 20
     * gives 24, so load-more is stopped.
     */
    private void successHandler(JSONArray data){

        Gson gson = new Gson();
        if (data.length() == 0){
            mListView.stopLoadMore();
        }

        try {
            for (int i=0; i<data.length(); i++) {
                // A malformed element ends the loop, and the elements already added before it are
                // kept.
                ExtLesson extLesson = gson.fromJson(data.getJSONObject(i).toString(), ExtLesson.class);
                mResults.add(extLesson);
            }

        }
 catch(Exception e){

        }

        // A total that is not a multiple of 10 means the last page was short, so loading more is
        // turned off, and an empty page keeps it off. A full page turns it back on.
        if(mResults.size()>0){
            if(mResults.size()%10!=0 || data.length() == 0)
                mListView.stopLoadMore();
            else
                mListView.startLoadMore();

            // The adapter is notified only when there is something to show. An empty list switches
            // to the no-results view.
            mAdapter.notifyDataSetChanged();
        }else{
            findViewById(R.id.search_result_have).setVisibility(View.INVISIBLE);
            findViewById(R.id.search_result_none).setVisibility(View.VISIBLE);
        }
    }

    private void errorHandler(VolleyError volleyError){

        // The failed request ends its refresh or load-more, so the next pull or scroll can retry.
        mListView.setRefreshFail();
        mListView.setLoadMoreSuccess();
        // No-connection and timeout each get their own dialog. Any other error shows no message to
        // the user.
        if(volleyError instanceof NoConnectionError){
            new CheeseDialog.Builder(CheeseClassActivity.this)
                    .setMessage("请检查网络链接")
                    .create().show();
        }
        if(volleyError instanceof TimeoutError){
            new CheeseDialog.Builder(this)
                    .setMessage("请求超时")
                    .create().show();
        }else if(volleyError.networkResponse != null){
            // The error body is decoded with the platform default charset, and any JSON parse
            // failure is ignored.
            String error = new String(volleyError.networkResponse.data);
            try {
                new JSONObject(error);
            } catch (Exception e) {

            }
        }
    }
}
