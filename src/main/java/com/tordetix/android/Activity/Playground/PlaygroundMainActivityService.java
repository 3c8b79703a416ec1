/*
 * Runs the playground screen: it inflates a title bar and a pull-to-refresh lesson list into
 * layouts the host supplies, loads lessons ten per page from the lesson query endpoint, and shares
 * a chosen lesson to social platforms through ShareSDK. Pull-down calls refreshHeaderSearchResult,
 * which replaces the list, and pull-up calls refreshSearchResult, which appends the next page.
 * Both pass the JSON data array to successHandler and errors to errorHandler. mLessons is the list
 * the adapter draws, so each change is followed by notifyDataSetChanged. Sharing needs an adapter
 * share click to set mShareLesson and initDialog to wire the buttons; platform results reach the
 * UI thread through handleMessage.
 */
package com.tordetix.android.Activity.Playground;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Activity.Mine.MenuActivity;
import com.tordetix.android.Adapter.AdatperClickListener;
import com.tordetix.android.Adapter.PlaygroundMainActivityAdapter;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleFooter;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleHeader;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Interface.ShareCallBack;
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

public class PlaygroundMainActivityService implements PlatformActionListener, Handler.Callback {

    private LinearLayout LayoutRoot;
    private ZrcListView UIListView;
    private RelativeLayout TitleLayout;
    /**
     * Inflated title view, kept so setMsgCount can find the unread badge later.
     */
    private View NewTitle;
    /**
     * Share dialog view passed in by initDialog, returned by getmShare.
     */
    private View mShare;
    private View NewContentView;

    /**
     * Lesson picked by the adapter's share button; all four share buttons read it, so it must be
     * set before any of them is pressed.
     */
    private ExtLesson mShareLesson;

    /**
     * Passed by reference to the adapter, so lessons added or cleared here change what the list
     * shows once the adapter is notified.
     */
    private ArrayList<ExtLesson> mLessons = new ArrayList<ExtLesson>();
    private PlaygroundMainActivityAdapter DataAdapter;
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Search filters built in initData; each request's getParams starts from its generated
     * parameters.
     */
    private Search mSearch;
    /**
     * Set false when paging ends and true after a successful pull-down refresh.
     */
    private Boolean shouldLoadMore = true;
    private String mTitle = "";

    private MenuActivity.OnMenuToggleListener onMenuToggleListener;

    /**
     * Shows a share message in a dialog built on the current context.
     */
    ShareCallBack mShareCallBack = new ShareCallBack() {
        @Override
        public void onShare(String msg) {
            new CheeseDialog.Builder(mContext).setMessage(msg).create().show();
        }
    };

    /**
     * The init calls run in this order because initData attaches the adapter to UIListView, which
     * initContent creates. initData also builds mSearch, which the first-page request at the end
     * reads.
     */
    public PlaygroundMainActivityService(Context C, LinearLayout Layout, RelativeLayout TitleLayout){
        mContext = C;
        LayoutRoot = Layout;
        this.TitleLayout = TitleLayout;

        mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();

        initTitle();
        initContent();
        initData();

        ShareSDK.initSDK(mContext);

        refreshHeaderSearchResult();
    }

    private void initData(){
        // The click callback gives the row position and a tag that says which control in the row
        // was pressed.
        DataAdapter = new PlaygroundMainActivityAdapter(mContext, mLessons, new AdatperClickListener() {
            @Override
            public void onBtnClick(int currentSelection, int tag) {
                if(tag == PlaygroundMainActivityAdapter.PlaygroundAdapterTag){
                    Intent i = new Intent(mContext, PlaygroundDetailActivity.class);
                    Gson gson = new Gson();
                    ExtLesson lesson = mLessons.get(currentSelection);
                    // The lesson goes to the detail screen as a Gson JSON string under this extra
                    // key, so the detail screen must parse it with the same model class.
                    i.putExtra("kPlaygroundContent", gson.toJson(lesson));
                    mContext.startActivity(i);
                }else if(tag == PlaygroundMainActivityAdapter.PlaygroundShareTag){
                    mShareLesson = mLessons.get(currentSelection);
                    // The share dialog is not opened here; the registered listener does that, and
                    // mShareLesson is already set for the share buttons.
                    if(onPlaygroundShareListener != null){
                        onPlaygroundShareListener.onShare(mShareLesson);
                    }
                }
            }
        });
        UIListView.setAdapter(DataAdapter);

        mSearch = new Search();
        // Every query from this screen is limited to category "5".
        mSearch.setCategory("5");
    }

    private void initContent() {
        // Inflated without a parent and added to LayoutRoot at the end of this method.
        NewContentView = LayoutInflater.from(mContext).inflate(R.layout.activity_playground_main, null);

        UIListView = (ZrcListView) NewContentView.findViewById(R.id.Playground_List);
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(mContext.getResources().getColor(R.color.text_num_gray));
        header.setCircleColor(mContext.getResources().getColor(R.color.text_num_gray));
        UIListView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(mContext.getResources().getColor(R.color.text_num_gray));
        UIListView.setFootable(footer);

        // Pull-down reloads from page one, and pull-up fetches the next page.
        UIListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                refreshHeaderSearchResult();
            }
        });
        UIListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                refreshSearchResult();
            }
        });

        LayoutRoot.addView(NewContentView);
    }

    private void initTitle() {
        NewTitle = LayoutInflater.from(mContext).inflate(R.layout.title_user_label_yellow, null);
        NewTitle.findViewById(R.id.title_user_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onMenuToggleListener != null){
                    onMenuToggleListener.onToggle();
                }
            }
        });

        // The title fills the whole title layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) NewTitle.findViewById(R.id.title_label)).setText("操场");

        TitleLayout.addView(NewTitle, lp);
    }

    /**
     * Expects a view holding the cancel button and four platform buttons. The cancel handler casts
     * mContext to MainActivity, so the context must be that activity.
     */
    public void initDialog(View layout) {
        mShare = layout;
        mShare.findViewById(R.id.detail_share_Cancel_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).hideShareDialog(mShare);
            }
        });
        mShare.findViewById(R.id.dialog_Share_QQZoom_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QZone.ShareParams sp = new QZone.ShareParams();
                // Share link: material type 2 or 3 adds the article page and type 1 adds the video
                // page, both with the lesson id. Any other type leaves just the base share path.
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mShareLesson.getMaterial().getMaterialType();
                if (type == 2 || type == 3)
                    url += "article.html?lessonId=" + mShareLesson.getId();
                if (type == 1)
                    url += "video.html?lessonId=" + mShareLesson.getId();
                sp.setTitle("放开我！让我去！我要参加！" + mShareLesson.getIntroduction());
                sp.setTitleUrl(url);
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");
                sp.setSite("芝士妈妈");
                sp.setSiteUrl(url);
                sp.setImageUrl(mShareLesson.getImg());

                Platform qzone = ShareSDK.getPlatform (QZone.NAME);
                qzone.setPlatformActionListener(PlaygroundMainActivityService.this);
                qzone.share(sp);
            }
        });
        mShare.findViewById(R.id.dialog_Share_Weibo_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams ( );
                String url = NetworkUrl.HOST+"/zsmm/share/";
                long type = mShareLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3)
                    url += "article.html?lessonId=" + mShareLesson.getId();
                if(type == 1)
                    url += "video.html?lessonId=" + mShareLesson.getId();
                sp.setImageUrl(mShareLesson.getImg());
                // The Weibo parameters get no separate link field here, so the link is added to
                // the end of the post text.
                sp.setText ("放开我！让我去！我要参加！" + mShareLesson.getIntroduction()+" "+url);
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                sinaWeibo.setPlatformActionListener(PlaygroundMainActivityService.this);
                sinaWeibo.share(sp);
            }
        });
        mShare.findViewById(R.id.dialog_Share_Friend_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                String url = NetworkUrl.HOST+"/zsmm/share/";
                long type = mShareLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3)
                    url += "article.html?lessonId=" + mShareLesson.getId();
                if(type == 1)
                    url += "video.html?lessonId=" + mShareLesson.getId();
                sp.setTitle("放开我！让我去！我要参加！" + mShareLesson.getIntroduction());
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");
                sp.setImageUrl(mShareLesson.getImg());
                sp.setUrl(url);
                // Shares as a web page, so WeChat shows the title, text and image as a link card
                // that opens the URL.
                sp.setShareType(Platform.SHARE_WEBPAGE);

                Platform weixin = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
                weixin.setPlatformActionListener(PlaygroundMainActivityService.this);
                weixin.share(sp);
            }
        });
        mShare.findViewById(R.id.dialog_Share_WeChat_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                String  url = NetworkUrl.HOST+"/zsmm/share/";
                long type = mShareLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3)
                    url += "article.html?lessonId=" + mShareLesson.getId();
                if(type == 1)
                    url += "video.html?lessonId=" + mShareLesson.getId();
                sp.setTitle("放开我！让我去！我要参加！" + mShareLesson.getIntroduction());
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");
                sp.setImageUrl(mShareLesson.getImg());
                sp.setUrl(url);
                sp.setShareType(Platform.SHARE_WEBPAGE);

                Platform weixin = ShareSDK.getPlatform(mContext, Wechat.NAME);
                weixin.setPlatformActionListener(PlaygroundMainActivityService.this);
                weixin.share(sp);
            }
        });
    }

    public void setOnMenuToggleListener(MenuActivity.OnMenuToggleListener onMenuToggleListener) {
        this.onMenuToggleListener = onMenuToggleListener;
    }

    public void refreshSearchResult(){
        // Paging follows the list size: a full multiple of ten means the last page may have more.
        // With 20 lessons the next request asks for page 3; with 0 it asks for page 1. With 23,
        // the last page was short, so no request is sent and load-more ends.
        if(mLessons.size()%10 == 0){
            final int page = mLessons.size()/10 + 1;
            // The token is read when the request is built and captured for getParams.
            final String token = UserManager.getInstance(mContext).getToken();

            String url = NetworkUrl.LessonQueryURL;
            Log.i("Search Result: ", url);
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        if(success) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // Adds the page to the end of the current list without clearing it.
                            successHandler(data);
                        } else {
                            String msg = jsonObject.getString("message");
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch ( Exception e){

                    }

                    // Both list states are reset after any response, including a failed parse or
                    // success false, so the spinner always stops.
                    UIListView.setRefreshSuccess();
                    UIListView.setLoadMoreSuccess();
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    errorHandler(volleyError);
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Paging and sorting fields are added on top of the search filters. Any filter
                    // with the same key is replaced.
                    HashMap<String,String> params = mSearch.generateSearchParams();
                    params.put("token", token);
                    params.put("pageSize", "10");
                    params.put("pageNumber", "" + page);
                    params.put("sortCondition","2");
                    return params;
                }
            };
            mQueue.add (request);
        }else{
            UIListView.setLoadMoreSuccess();
            UIListView.stopLoadMore();
            shouldLoadMore = false;
        }
    }

    /**
     * Always requests page one. The old lessons are kept until a successful response, so a failed
     * refresh leaves the list as it was.
     */
    public void refreshHeaderSearchResult(){
        final String token = UserManager.getInstance(mContext).getToken();

        String url = NetworkUrl.LessonQueryURL;
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if(success) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // The list is cleared just before successHandler adds the new page, so
                        // paging restarts from this fresh first page.
                        shouldLoadMore = true;
                        mLessons.clear();
                        successHandler(data);
                    } else {
                        String msg = jsonObject.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch ( Exception e){

                }

                UIListView.setRefreshSuccess();
                UIListView.setLoadMoreSuccess();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> params = mSearch.generateSearchParams();
                params.put("token", token);
                params.put("pageSize", "10");
                params.put("pageNumber", "1");
                params.put("sortCondition","2");
                return params;
            }
        };
        mQueue.add(request);
    }

    private void successHandler(JSONArray data){
        // An empty array and a non-empty one are treated differently below.
        Log.i("Search result", "" + data.length());

        // An empty page ends paging. The adapter is notified, because a refresh has just cleared
        // the list.
        if(data.length() == 0){
            UIListView.stopLoadMore();
            DataAdapter.notifyDataSetChanged();

            shouldLoadMore = false;
        }else{
            Gson gson = new Gson();
            try{
                for(int i = 0; i < data.length(); i++){
                    // Each element is turned back into text and parsed by Gson. A parse failure
                    // stops the loop, but lessons added before it remain.
                    ExtLesson extLesson = gson.fromJson(data.getJSONObject(i).toString(), ExtLesson.class);
                    mLessons.add(extLesson);
                }
            }catch (Exception e){
            }

            // The total size, not this page's count, decides paging: 10 lessons plus a page of 7
            // gives 17, which is not a multiple of ten, so load-more stops. 20 keeps it going.
            if(mLessons.size() > 0){
                if(mLessons.size()%10 != 0){
                    UIListView.stopLoadMore();
                }else{
                    UIListView.startLoadMore();
                }
                DataAdapter.notifyDataSetChanged();
            }
        }
    }

    private void errorHandler(VolleyError volleyError){
        // A failed refresh or load-more ends, so the list can be pulled or paged again.
        UIListView.setRefreshFail();
        UIListView.setLoadMoreSuccess();
        // These checks are separate, so a NoConnectionError that carries a response body can also
        // show the server message.
        if(volleyError instanceof NoConnectionError){
            Toast.makeText(mContext, "请检查网络链接", Toast.LENGTH_SHORT).show();
        }
        if(volleyError instanceof TimeoutError){
            Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
        }else if(volleyError.networkResponse != null){
            // The server's JSON error body is decoded with the platform default charset, and its
            // message field is shown. A body that is not JSON shows nothing.
            String error = new String(volleyError.networkResponse.data);
            try{
                Toast.makeText(mContext, new JSONObject(error).getString("message"), Toast.LENGTH_SHORT).show();
            } catch (Exception e){
            }
        }
    }

    public View getmShare(){
        return mShare;
    }

    public void setMsgCount() {
        // The badge lives in the title inflated by initTitle, so this must run after the
        // constructor.
        TextView unreadCount = (TextView) NewTitle.findViewById(R.id.title_user_msg_count);

        // Unread comments and unread messages are added together; for 3 and 2 the badge reads 5,
        // and a total of 0 hides it.
        long count = UserManager.getInstance(mContext).getUnreadCommentCount() + UserManager.getInstance(mContext).getUnreadMessageCount();
        if (count > 0) {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText("" + count);
        } else {
            unreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host to open the share dialog for the lesson chosen in the list.
     */
    public interface OnPlaygroundShareListener{
        void onShare(ExtLesson lesson);
    }

    private OnPlaygroundShareListener onPlaygroundShareListener;

    public void setOnPlaygroundShareListener(OnPlaygroundShareListener onPlaygroundShareListener) {
        this.onPlaygroundShareListener = onPlaygroundShareListener;
    }


    /**
     * ShareSDK may call these listeners off the main thread, so each posts a Message to UIHandler,
     * which calls handleMessage where Toasts are shown. Codes: 0 cancel, 1 error, 2 complete.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        // arg1, arg2 and obj carry the result details, but handleMessage reads only what.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        msg.what = 2;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        if (what == 1) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }
        if (what == 2){
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
