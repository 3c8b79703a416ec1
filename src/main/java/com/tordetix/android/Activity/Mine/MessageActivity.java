package com.tordetix.android.Activity.Mine;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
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
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Library.LibraryDetailActivity;
import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.Adapter.MessageHistoryAdapter;
import com.tordetix.android.Adapter.MessageSystemAdapter;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleFooter;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleHeader;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.Message.SysMessage;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtComments;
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

/**
 * Message center with two tabs: system messages (tab 0) and replies to the user's comments (tab
 * 1). Each tab's ZrcListView loads pages of 10 from the server. Viewing system messages reports
 * every loaded one as read.
 */
public class MessageActivity extends TabActivity {

    /**
     * Intent extra read in initTab and passed straight to TabHost.setCurrentTab, so its value is a
     * tab index: 0 for system, 1 for history.
     */
    public static final String kLoadPage = "kLoadPage";
    public static final int loadSystem = 1;
    public static final int loadHistory = 2;

    TabHost mTabHost;
    private ZrcListView mSystemListView;
    private MessageSystemAdapter mSystemAdapter;
    private ZrcListView mHistoryListView;
    private MessageHistoryAdapter mHistoryAdapter;

    private View mSystemBadgeView;
    private View mCommentBadgeView;

    /**
     * Tab indices, in the order initTab adds the tabs. checkHasData and initTabWidget compare
     * against them.
     */
    private static int SYSTEM_MESSAGE = 0;
    private static int COMMENT_MESSAGE = 1;
    private int currentIndex;

    //Volley 网络请求
    private RequestQueue mQueue;

    private Context mContext;

    /**
     * These lists are handed by reference to the adapters. Shown code changes them in place and
     * follows each change with notifyDataSetChanged, and never reassigns them.
     */
    private ArrayList<ExtComments> mComments = new ArrayList<>();
    private ArrayList<SysMessage> mMessages = new ArrayList<>();

    private boolean shouldLoadMore = true;

    /** Shown while getLesson loads a tapped reply's lesson, and closed by its answer. */
    private CheeseDialog mLoadingDialog;

    public static final int RequestCode = 571;
    public static final int LessonDetailRequestCode = 572;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws. The
        // custom title layout is set after the content.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_message);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) getWindow().findViewById(R.id.title_label)).setText("消息中心");

        // 初始化
        mContext = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // initTab must run before resetBadage, because it creates the tab views that resetBadage
        // looks up. While those views are null the badges are skipped.
        initTab();
        initSystem();
        initHistory();

        //设置消息个数
        resetBadage();

        //请求数据
        refreshHeaderCommentMessage();
        // The header refreshes replace each list with page 1. The startLoadMore calls in
        // initSystem and initHistory start from empty lists, so any page they request is also page
        // 1.
        refreshHeaderSystemMessage();
    }

    /**
     * getLesson opens detail screens with LessonDetailRequestCode. On return the unread counts are
     * refetched whatever the result code, so the badges match what was read there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LessonDetailRequestCode:
                refreshUnreadCount();
                break;
        }
    }


    /**
     * Builds both tabs with custom indicator views. The listener is set after addTab, so the tab-0
     * selection made by the first addTab fires no callback.
     */
    private void initTab() {
        mTabHost = getTabHost();

        mTabHost.addTab(mTabHost.newTabSpec("system")
                .setIndicator(initTabWidget(SYSTEM_MESSAGE, "系统消息"))
                .setContent(R.id.message_System));
        mTabHost.addTab(mTabHost.newTabSpec("history")
                .setIndicator(initTabWidget(COMMENT_MESSAGE, "历史回复"))
                .setContent(R.id.message_History));

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // currentIndex mirrors the selected tab. checkHasData also resets it.
                int index = mTabHost.getCurrentTab();
                currentIndex = index;
                //设置选项卡标记
                for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                    if (i == index) {
                        mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.select_mark).setVisibility(View.VISIBLE);
                    } else {
                        mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.select_mark).setVisibility(View.GONE);
                    }
                }

                checkHasData();

                // Switching to the history tab (index 1) reports every loaded system message as
                // read. Ids are joined with commas: messages 3, 7 and 9 give "3,7,9" with count 3.
                if (index == COMMENT_MESSAGE) {
                    long count = mMessages.size();
                    String ids = "";
                    for (int i = 0; i < mMessages.size(); i++) {
                        SysMessage message = mMessages.get(i);
                        if (i == 0 ) {
                            ids += message.getId();
                        } else {
                            ids += "," + message.getId();
                        }
                    }
                    setMsgReadSuccess(ids, count);
                }

            }
        });

        // TabHost ignores an index equal to the current tab or out of range, so the default 0 and
        // invalid values fire no listener. A value of 1 opens the history tab and triggers the
        // read reporting above.
        int page = getIntent().getIntExtra(kLoadPage, 0);
        mTabHost.setCurrentTab(page);

    }

    /**
     * One empty-state view serves both tabs. It is re-evaluated for the visible tab on every tab
     * switch and after every successful load.
     */
    private void checkHasData() {
        currentIndex = mTabHost.getCurrentTab();
        if (currentIndex == SYSTEM_MESSAGE) {
            if (mMessages.size() == 0) {
                Log.i("zhishi system", "no data");
                findViewById(R.id.message_no_message).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.message_no_message).setVisibility(View.GONE);
            }
        } else if (currentIndex == COMMENT_MESSAGE) {
            if (mComments.size() == 0) {
                Log.i("zhishi comment", "no data");
                findViewById(R.id.message_no_message).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.message_no_message).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Badge texts come from the counts cached in UserManager, and a count of 0 or less hides the
     * badge. Either view is still null until initTab has inflated it.
     */
    private void resetBadage() {
        if (mSystemBadgeView != null) {
            TextView msgBadge = (TextView) mSystemBadgeView.findViewById(R.id.message_badge);
            long msgCount = UserManager.getInstance(this).getUnreadMessageCount();
            if (msgCount > 0) {
                msgBadge.setVisibility(View.VISIBLE);
                msgBadge.setText("" + msgCount);
            } else {
                msgBadge.setVisibility(View.GONE);
            }
        }

        if (mCommentBadgeView != null) {
            TextView commentBadge = (TextView) mCommentBadgeView.findViewById(R.id.message_badge);
            long commentCount = UserManager.getInstance(this).getUnreadCommentCount();
            if (commentCount > 0) {
                commentBadge.setVisibility(View.VISIBLE);
                commentBadge.setText("" + commentCount);
            } else {
                commentBadge.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Wires the system-message list to mMessages, with pull-to-refresh and load-more handlers.
     */
    private void initSystem() {
        mSystemAdapter = new MessageSystemAdapter(this, mMessages);
        mSystemListView = (ZrcListView) findViewById(R.id.message_System_ListView);
        mSystemListView.setAdapter(mSystemAdapter);

        // 设置下拉刷新的样式
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(getResources().getColor(R.color.text_num_gray));
        header.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mSystemListView.setHeadable(header);

        // 设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mSystemListView.setFootable(footer);

        // 下拉刷新事件回调
        mSystemListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // 下拉刷新
                if (mMessages.size() > 0) {
                    // Reached only with at least one message loaded. The messages already shown
                    // are reported read before the list is reloaded.
                    long count = mMessages.size();
                    String ids = "";
                    for (int i = 0; i < mMessages.size(); i++) {
                        SysMessage message = mMessages.get(i);
                        if (i == 0 ) {
                            ids += message.getId();
                        } else {
                            ids += "," + message.getId();
                        }
                    }
                    setMsgReadSuccess(ids, count);
                }
                // Runs even when nothing was loaded, and replaces the list with page 1.
                refreshHeaderSystemMessage();
            }
        });

        // 加载更多事件回调
        mSystemListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // The loaded messages are reported read before the next page is requested. There
                // is no size check here, unlike pull-to-refresh.
                long count = mMessages.size();
                String ids = "";
                for (int i = 0; i < mMessages.size(); i++) {
                    SysMessage message = mMessages.get(i);
                    if (i == 0 ) {
                        ids += message.getId();
                    } else {
                        ids += "," + message.getId();
                    }
                }
                setMsgReadSuccess(ids, count);

                refreshSystemMessage();
            }
        });

        // 开始自动加载更多
        mSystemListView.startLoadMore();
        currentIndex = SYSTEM_MESSAGE;

    }

    /**
     * Wires the reply list. Tapping a reply opens the lesson it belongs to.
     */
    private void initHistory() {
        mHistoryAdapter = new MessageHistoryAdapter(this, mComments);
        mHistoryListView = (ZrcListView) findViewById(R.id.message_History_ListView);
        mHistoryListView.setAdapter(mHistoryAdapter);

        // 设置下拉刷新的样式
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(getResources().getColor(R.color.text_num_gray));
        header.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mHistoryListView.setHeadable(header);

        // 设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mHistoryListView.setFootable(footer);

        // 下拉刷新事件回调
        mHistoryListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // 下拉刷新
                refreshHeaderCommentMessage();
            }
        });

        // 加载更多事件回调
        mHistoryListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // 上啦加载更多
                refreshCommentMessage();
            }
        });

        // 列表条目点击事件回调
        mHistoryListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // position is used directly as an index into mComments, the list the adapter
                // shows.
                ExtComments extComments = mComments.get(position);
                long lessonId = extComments.getLessonId();
                getLesson(lessonId + "");
                // Only unread replies (read == 0) are reported. On success setCommentRead lowers
                // the cached unread count by one.
                if (extComments.getRead() == 0) {
                    setCommentRead("" + extComments.getId());
                }
                // This dialog is shown while the getLesson request is in flight.
                mLoadingDialog = new CheeseDialog.Builder(mContext)
                        .setMessage("获取数据中")
                        .create();
                mLoadingDialog.show();
            }
        });

        mHistoryListView.startLoadMore();

    }

    /**
     * Inflates a tab indicator and keeps it as the badge view for its tab. Only the system tab
     * starts with its selection mark visible, matching tab 0 being selected first.
     */
    private View initTabWidget(int index, String label) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.item_tabwidget_message, null);

        TextView label_TV = (TextView) tabView.findViewById(R.id.widget_label);
        label_TV.setText(label);

        if (index == SYSTEM_MESSAGE) {
            mSystemBadgeView = tabView;
            tabView.findViewById(R.id.select_mark).setVisibility(View.VISIBLE);
        } else {
            mCommentBadgeView = tabView;
            tabView.findViewById(R.id.select_mark).setVisibility(View.GONE);
        }

        return tabView;
    }





    /**
     * Fetches both unread counts, stores them in UserManager and redraws the badges. A failed
     * request or a non-success reply leaves the cached counts unchanged.
     */
    private void refreshUnreadCount() {
        final String token = UserManager.getInstance(this).getToken();
        final String url = NetworkUrl.QueryMessageCount;
        Log.i("zhishi unread", url);
        CStringRequest getRequest = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        Log.i("zhishi unread", "api success");
                        UserManager.getInstance(mContext).setUnreadCommentCount(jsonObject.getLong("commentsUnreadCount"));
                        UserManager.getInstance(mContext).setUnreadMessageCount(jsonObject.getLong("sysMessageUnreadCount"));

                        resetBadage();
                    }
                } catch (Exception e) {
                    Log.i("zhishi failure", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // getParams is sent as a form-encoded POST body, which is why this content type is
                // set.
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                return params;
            }
        };
        mQueue.add(getRequest);
    }

    /**
     * Reloads system messages from page 1 and replaces the list. Load-more stays on while fewer
     * than totalCount items are loaded.
     */
    private void refreshHeaderSystemMessage() {
        final String token = UserManager.getInstance(this).getToken();
        String url = NetworkUrl.QuerySysMessage;
        Log.i("zhishi system", url);
        CStringRequest getRequest = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        mSystemListView.setRefreshSuccess();

                        JSONArray data = jsonObject.getJSONArray("data");
                        long totalCount = jsonObject.getLong("totalCount");
                        Gson gson = new Gson();
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the old list.
                        mMessages.clear();
                        Log.i("zhishi system", "Message Success " + data.length());
                        for (int i = 0; i < data.length(); i++) {
                            SysMessage message = gson.fromJson(data.getJSONObject(i).toString(), SysMessage.class);
                            mMessages.add(message);
                        }

                        // Example: with totalCount 25, 10 loaded keeps load-more on, and 25 loaded
                        // stops it.
                        if (mMessages.size() < totalCount) {
                            mSystemListView.startLoadMore();
                        } else {
                            mSystemListView.stopLoadMore();
                        }
                        checkHasData();
                        mSystemAdapter.notifyDataSetChanged();
                    } else {
                        mSystemListView.setRefreshFail();
                        String msg = jsonObject.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    mSystemListView.setRefreshFail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSystemListView.setRefreshFail();
                errorHandler(volleyError);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("unRead", "false");
                params.put("pageSize", "10");
                params.put("pageNumber", "1");
                return params;
            }
        };
        mQueue.add(getRequest);
    }

    /**
     * Requests the next page of 10 system messages and appends it to the list.
     */
    private void refreshSystemMessage() {

        // A size that is not a multiple of 10 means the last page came back short, so no request
        // is made. Examples: 0 loaded asks for page 1, 20 loaded asks for page 3, 23 loaded asks
        // for nothing.
        if (mMessages.size() % 10 == 0) {
            int page = mMessages.size() / 10 + 1;

            final String token = UserManager.getInstance(this).getToken();
            String url = NetworkUrl.QuerySysMessage;
            Log.i("zhishi comment", url);
            CStringRequest getRequest = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    mSystemListView.setLoadMoreSuccess();

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            long totalCount = jsonObject.getLong("totalCount");
                            Gson gson = new Gson();
                            Log.i("zhishi message", "Message Success " + data.length());
                            // A refresh answered since this page was asked for has replaced the
                            // list, and then the page no longer follows it.
                            if (mMessages.size() == (page - 1) * 10) {
                                for (int i = 0; i < data.length(); i++) {
                                    SysMessage message = gson.fromJson(data.getJSONObject(i).toString(), SysMessage.class);
                                    mMessages.add(message);
                                }
                            }

                            if (mMessages.size() < totalCount) {
                                mSystemListView.startLoadMore();
                            } else {
                                mSystemListView.stopLoadMore();
                            }
                            checkHasData();
                            mSystemAdapter.notifyDataSetChanged();
                        } else {
                            String msg = jsonObject.getString("message");
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mSystemListView.setLoadMoreSuccess();
                    errorHandler(volleyError);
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("unRead", "false");
                    params.put("pageSize", "10");
                    params.put("pageNumber", "" + page);
                    return params;
                }
            };
            mQueue.add(getRequest);
        }

    }

    /**
     * Same flow as refreshHeaderSystemMessage, but for replies to the user's comments.
     */
    private void refreshHeaderCommentMessage() {
        final String token = UserManager.getInstance(this).getToken();
        String url = NetworkUrl.QueryCommentsForMe;
        Log.i("zhishi comment", url);
        CStringRequest getRequest = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mHistoryListView.setRefreshSuccess();

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        {
                            Log.i("comment", "Comment Message Success");
                            JSONArray data = jsonObject.getJSONArray("data");
                            long totalCount = jsonObject.getLong("totalCount");
                            Gson gson = new Gson();
                            // Cleared only after success, so the old list survives a failed
                            // refresh.
                            mComments.clear();
                            Log.i("zhishi comment", "Comment Message Success " + data.length());
                            for (int i = 0; i < data.length(); i++) {
                                ExtComments comments = gson.fromJson(data.getJSONObject(i).toString(), ExtComments.class);
                                if (i == 0) {
                                    Log.i("zhishi comment", data.getJSONObject(i).toString());
                                }
                                mComments.add(comments);
                            }

                            if (mComments.size() < totalCount) {
                                mHistoryListView.startLoadMore();
                            } else {
                                mHistoryListView.stopLoadMore();
                            }
                            checkHasData();
                            mHistoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = jsonObject.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.i("zhishi", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mHistoryListView.setRefreshSuccess();
                errorHandler(volleyError);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("unRead", "false");
                params.put("pageSize", "10");
                params.put("pageNumber", "1");
                return params;
            }
        };
        mQueue.add(getRequest);

    }

    /**
     * Next page of replies, under the same multiple-of-10 rule as refreshSystemMessage. For
     * example, 10 loaded asks for page 2.
     */
    private void refreshCommentMessage() {

        if (mComments.size() % 10 == 0) {
            int page = mComments.size() / 10 + 1;

            final String token = UserManager.getInstance(this).getToken();
            String url = NetworkUrl.QueryCommentsForMe;
            Log.i("zhishi comment", url);
            CStringRequest getRequest = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    mHistoryListView.setLoadMoreSuccess();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("success")) {
                            {
                                JSONArray data = jsonObject.getJSONArray("data");
                                long totalCount = jsonObject.getLong("totalCount");
                                Gson gson = new Gson();
                                // As for system messages, a page that no longer follows the list
                                // is not added.
                                if (mComments.size() == (page - 1) * 10) {
                                    for (int i = 0; i < data.length(); i++) {
                                        ExtComments comments = gson.fromJson(data.getJSONObject(i).toString(), ExtComments.class);
                                        mComments.add(comments);
                                    }
                                }

                                if (mComments.size() < totalCount) {
                                    Log.i("zhishi comment", "start");
                                    mHistoryListView.startLoadMore();
                                } else {
                                    Log.i("zhishi comment", "stop");
                                    mHistoryListView.stopLoadMore();
                                }
                                Log.i("zhishi comment","Comment Message Success " +totalCount + ", " + mComments.size());
                                checkHasData();
                                mHistoryAdapter.notifyDataSetChanged();
                            }
                        } else {
                            String msg = jsonObject.getString("message");
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mHistoryListView.setLoadMoreSuccess();
                    errorHandler(volleyError);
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("unRead", "false");
                    params.put("pageSize", "10");
                    params.put("pageNumber", "" + page);
                    Log.i("zhishi comment", "pageSize 10, pageNumber " + page);
                    return params;
                }
            };
            mQueue.add(getRequest);
        }

    }

    /**
     * Reports the given comma-joined message ids as read. On success the unread counts are
     * refetched from the server rather than adjusted locally. RESULT_OK tells the caller that read
     * state changed.
     */
    private void setMsgReadSuccess(String ids, final long total) {
        final String token = UserManager.getInstance(this).getToken();
        String url = NetworkUrl.SetSysMessageRead;
        CStringRequest getRequest = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        refreshUnreadCount();
                        setResult(RESULT_OK);
                    }
                } catch (Exception e) {
                    Log.i("zhishi msg", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("msgIdList", ids);
                return params;
            }
        };
        mQueue.add(getRequest);
    }

    /**
     * Loads the lesson and opens the detail screen for its ownerType. Each screen takes the lesson
     * JSON under its own extra key, and kFromComment marks it as opened from a reply.
     */
    private void getLesson(String lessonId) {
        final String token = UserManager.getInstance(this).getToken();
        String url = NetworkUrl.LessonDetailURL;
        Log.i("zhishi get lesson", url);
        CStringRequest getRequest = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        String json = jsonObject.getString("data");
                        Gson gson = new Gson();
                        ExtLesson lesson= gson.fromJson(json, ExtLesson.class);
                        long type = lesson.getOwnerType();
                        Log.i("zhishi lesson type", "" + type);
                        // ownerType 1 to 3 opens CheeseDetailActivity, 4 opens
                        // LibraryDetailActivity and 5 opens PlaygroundDetailActivity. Any other
                        // type opens nothing.
                        if (type == 1 || type == 2 || type == 3) {
                            Intent intent = new Intent(mContext, CheeseDetailActivity.class);
                            intent.putExtra("kFromComment", true);
                            intent.putExtra("lesson", json);
                            // Starting with LessonDetailRequestCode makes onActivityResult refresh
                            // the unread counts on return.
                            startActivityForResult(intent, LessonDetailRequestCode);
                        } else if (type == 4) {
                            Intent intent = new Intent(mContext, LibraryDetailActivity.class);
                            intent.putExtra("kIntent_Lesson", json);
                            intent.putExtra("kFromComment", true);
                            startActivityForResult(intent, LessonDetailRequestCode);
                        } else if (type == 5) {
                            Intent intent = new Intent(mContext, PlaygroundDetailActivity.class);
                            intent.putExtra("kPlaygroundContent", json);
                            intent.putExtra("kFromComment", true);
                            startActivityForResult(intent, LessonDetailRequestCode);
                        }
                    }
                } catch (Exception e) {
                    Log.i("zhishi error", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingDialog.dismiss();
                errorHandler(volleyError);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("lessonId", "" + lessonId);
                return params;
            }
        };
        mQueue.add(getRequest);
    }

    /**
     * Marks one reply read on the server, then updates local state without refetching the counts.
     */
    private void setCommentRead(final String commentId) {
        final String token = UserManager.getInstance(this).getToken();
        String url = NetworkUrl.SetCommentsRead;
        Log.i("zhishi comment read", url);
        CStringRequest getRequest = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        // The cached count drops by one and is clamped at 0: 1 becomes 0, and 0
                        // stays 0.
                        long count = UserManager.getInstance(mContext).getUnreadCommentCount();
                        count -= 1;
                        if (count < 0) {
                            count = 0;
                        }
                        UserManager.getInstance(mContext).setUnreadCommentCount(count);
                        resetBadage();
                        // Ids are compared as strings, matching how the caller built commentId.
                        // Only the first match is updated.
                        for (int i = 0; i < mComments.size(); i++) {
                            ExtComments comments = mComments.get(i);
                            if (commentId.equals("" + comments.getId())) {
                                comments.setRead(1);
                                break;
                            }
                        }
                        // Tells the caller that read state changed.
                        setResult(RESULT_OK);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("id", commentId);
                return params;
            }
        };
        mQueue.add(getRequest);
    }


    /**
     * Shows a toast for no-connection and timeout errors, and other errors show nothing. The two
     * checks are separate ifs, so both tests run for every error.
     */
    private void errorHandler(VolleyError volleyError) {
        if (volleyError instanceof NoConnectionError) {
            Toast.makeText(mContext, "请检查网络链接", Toast.LENGTH_SHORT).show();
        }

        if (volleyError instanceof TimeoutError) {
            Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
        } else {
            if (volleyError.networkResponse != null) {
                String error = new String(volleyError.networkResponse.data);
                try {
                    JSONObject jsonObject = new JSONObject(error);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Refetches unread counts every time the screen comes to the foreground. Until then, the
     * resetBadage call in onCreate shows the cached values.
     */
    @Override
    public void onResume() {
        super.onResume();
        //设置消息个数
        refreshUnreadCount();
    }
}
