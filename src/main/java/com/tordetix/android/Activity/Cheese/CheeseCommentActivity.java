/*
 * Collects one line of text and posts it to one of three server endpoints, chosen by the int type
 * extra. onCreate copies the Intent extras into fields, and initTitle sets the title and hint for
 * that type and wires the commit button. onCommit runs from that button or the keyboard's Go
 * action. It blocks empty text with an overlay, else calls addCommont, addAccusation or
 * addSuggestion. Each of these disables the commit button and queues a Volley form POST; the
 * response listener or errorHandler enables it again. A success sets RESULT_OK and finishes, and a
 * back press with typed text asks for confirmation first.
 */
package com.tordetix.android.Activity.Cheese;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tordetix.android.CustomView.ActionEditText;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheeseCommentActivity extends Activity {

    /**
     * Intent key for mType. Type_Comment and Type_Playground both post through addCommont,
     * Type_Accusation through addAccusation, and Type_Suggestion and Type_Tucao through
     * addSuggestion.
     */
    public static final String kType = "commentType";

    // Type
    public static final int Type_Comment= 1;
    public static final int Type_Accusation = 2;
    public static final int Type_Playground = 3;
    public static final int Type_Suggestion = 4;
    public static final int Type_Tucao = 5;

    /**
     * Read only in onCreate, where any non-empty value just swaps the input's hint for the reply
     * hint.
     */
    public static final String kInitComment = "kInitComment";

    public static final String kLessonId = "LessonId";

    // CommentId
    public static final String kCommentId = "commentId";
    /**
     * These match the commentIdType values "1" and "2" that addCommont writes as literals.
     */
    public static final long CMT_LESSON = 1;
    public static final long CMT_COMMENT = 2;

    // 小节级评论 OR 评论级评论
    public static final String kCommentType = "CommentType";

    // 举报类型
    public static final String kAccuType = "AccusationType";
    /**
     * Sent unchanged as accuIdType by addAccusation, so the server sees "1" or "2".
     */
    public static final long AccuType_Lesson = 1;
    public static final long AccuType_Comment= 2;


    // 服务器
    private RequestQueue mQueue;
    /**
     * Holds the activity itself and is passed as the context of every CStringRequest.
     */
    private Context mContext;

    // 评论内容
    ActionEditText mComment_ET;

    // Intent
    private int mType = 1;
    /**
     * Set from the Intent with a default of -1. In addCommont only a positive id that differs from
     * mLessonId makes a comment-level reply.
     */
    private long mCommentId;
    private long mCommentType;
    private long mLessonId;
    private long mAccuType;
    private String mInitComment;

    // Request Code
    public static final int RequestCode = 623;
    public static final int RequestCodeAccu = 624;

    // 提交button
    private Button commit_Btn;


    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        // Android requires the custom title feature to be requested before setContentView. The
        // title layout itself can only be set after it, so these three calls must keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_cheese_comment);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_commit_yellow);

        // 初始

        mContext = this;

        // 获取Intent
        mType = getIntent().getIntExtra(kType, 0);
        // Without the extra a report is on a comment, as the report buttons open it.
        mAccuType = getIntent().getLongExtra(kAccuType, AccuType_Comment);
        // A missing kType extra gives mType 0, which matches no type. The layout's title and hint
        // then stay, and onCommit calls no sender.
        mCommentId = getIntent().getLongExtra(kCommentId, -1);
        mCommentType = getIntent().getLongExtra(kCommentType, 0);
        // Without the extra, lessonId is posted as the text "-1".
        mLessonId = getIntent().getLongExtra(kLessonId, -1);

        // 服务器
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // 获取ET
        mComment_ET = (ActionEditText) findViewById(R.id.comment_Content_ET);

        // 标题
        initTitle();
        // ET点击
        mComment_ET.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    // Only the IME Go action is handled: it hides the keyboard and then submits.
                    // Any other action returns false, so the default handling still runs.
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_GO){
                            ((InputMethodManager) mComment_ET.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS
                                    );
                            onCommit();
                            handled = true;
                        }
                        return handled;
                    }
                }
        );

        // This runs after initTitle, so a non-empty initial comment's hint replaces the hint that
        // initTitle set for the type.
        String initComment = getIntent().getStringExtra(kInitComment);
        if (initComment != null && !initComment.isEmpty()){
            mComment_ET.setHint("回复");
        }

        // Prefilling the text means the empty check in onCommit passes unless the user clears it.
        if (mType == Type_Playground){
            mComment_ET.setText("我要参加");
        }

    }


    /**
     * Must run after mComment_ET is found, because the Accusation, Suggestion and Tucao branches
     * set its hint. The back arrow goes through onBackPressed, so it gets the same discard
     * confirmation as the hardware back key.
     */
    private void initTitle(){
        //Title
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_label);
        if (mType == Type_Accusation){
            title.setText("举报");
            mComment_ET.setHint("请填写举报原因");
        }else if (mType == Type_Playground || mType == Type_Comment){
            title.setText("发布新评论");
        }else if (mType == Type_Suggestion){
            title.setText("跪求建议");
            mComment_ET.setHint("跪求建议");
        }else if (mType == Type_Tucao){
            title.setText("没找到结果?");
            mComment_ET.setHint("大声告诉我! 你想看什么?");

        }
        // The commit button lives in the custom title layout, so it is looked up through the
        // window rather than the content view.
        commit_Btn = (Button) getWindow().findViewById(R.id.title_commit);
        commit_Btn.setText("提交");
        commit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommit();
            }
        });
    }

    /**
     * Both entry points land here, so the empty check guards every send. An empty entry shows the
     * no_Content_Dialog overlay with the in animation. Tapping the overlay plays the out animation
     * and hides it.
     */
    private void onCommit(){
        String comment_Str = mComment_ET.getText().toString().trim();
        // The check uses the trimmed text, so whitespace-only input counts as empty, as it would
        // be sent.
        if (comment_Str == null || comment_Str.equals("")){
            final RelativeLayout noContent_Dial = (RelativeLayout) findViewById(R.id.no_Content_Dialog);
            noContent_Dial.setVisibility(View.VISIBLE);
            Animation in_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_dialog_in);
            noContent_Dial.startAnimation(in_Anim);

            // The listener is set again on every empty attempt. That is harmless because
            // setOnClickListener replaces the previous one.
            noContent_Dial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation out_Anim = AnimationUtils.loadAnimation(CheeseCommentActivity.this, R.anim.anim_dialog_out);
                    noContent_Dial.startAnimation(out_Anim);
                    out_Anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Visibility drops to GONE only once the out animation ends. Hiding at
                            // once would cut the animation off.
                            noContent_Dial.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
        }else {
            // A type outside the five constants reaches no branch, so nothing is sent.
            if (mType == Type_Comment || mType == Type_Playground){
                addCommont();
            }else if (mType == Type_Accusation){
                addAccusation();
            }else if (mType == Type_Suggestion || mType == Type_Tucao){
                addSuggestion();
            }
        }
    }

    /**
     * The button stays disabled until the response listener or errorHandler enables it again,
     * which blocks a double submit while the request is in flight. The content is read now and
     * trimmed only when Volley builds the body.
     */
    private void addCommont(){
        commit_Btn.setEnabled(false);
        final String token = UserManager.getInstance(this).getToken();
        final String content = mComment_ET.getText().toString();

        // 请求服务器
        String url = NetworkUrl.AddCommentURL;
        Log.i("zhishi: ", url);
        CStringRequest request = new CStringRequest( mContext, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Enabled before parsing, so the button comes back even when the JSON is
                        // malformed and the catch is taken.
                        commit_Btn.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (success){
                                // The dialog is shown and then finish() runs, with RESULT_OK
                                // telling the caller that a comment was added.
                                new CheeseDialog.Builder(CheeseCommentActivity.this)
                                        .setMessage("评论成功")
                                        .setTipResource(R.drawable.cheese_comment_success_icon)
                                        .create().show();
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                // getString throws when the key is absent, and the catch below
                                // takes that path without showing a dialog.
                                String msg = jsonObject.getString("message");
                                new CheeseDialog.Builder(CheeseCommentActivity.this)
                                        .setMessage(msg)
                                        .setTipResource(R.drawable.cheese_test_flot_nth)
                                        .create().show();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    params.put("token", token);
                    // Example: with mCommentId 57 and mLessonId 12 this sends commentId "57" with
                    // type "2". With mCommentId -1, or equal to 12, it sends commentId "12" with
                    // type "1".
                    if (mCommentId > 0 && mCommentId != mLessonId){
                        params.put("commentId", ""+mCommentId);
                        params.put("commentIdType", "2");
                    }else {
                        params.put("commentIdType", "1");
                        params.put("commentId", "" + mLessonId);
                    }
                    // The text is sent trimmed, as onCommit checked it.
                    params.put("content", content.trim());
                    // lessonId is sent in both branches, even when the target is a comment.
                    params.put("lessonId", "" + mLessonId);
                }catch (Exception e){

                }
                // 日志中不输出token
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                Log.i("zhishi", logged.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares form encoding in UTF-8 to match the key-value params returned by
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * Follows the same disable, post and re-enable flow as addCommont. It targets the accusation
     * URL and has its own parameter set.
     */
    private void addAccusation(){
        // Disabled here and enabled again in onResponse or errorHandler.
        commit_Btn.setEnabled(false);
        final String token = UserManager.getInstance(this).getToken();
        final String content = mComment_ET.getText().toString();

        // 请求服务器
        String url = NetworkUrl.AddAccusationURL;
        CStringRequest request = new CStringRequest( mContext, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        commit_Btn.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // On success it shows its own confirmation dialog before finishing
                            // with RESULT_OK.
                            if (success){
                                new CheeseDialog.Builder(CheeseCommentActivity.this)
                                        .setMessage("举报提交成功")
                                        .setTipResource(R.drawable.cheese_comment_success_icon)
                                        .create().show();
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                String msg = jsonObject.getString("message");
                                // The server's failure message is shown without a tip icon, unlike
                                // the comment failure dialog.
                                new CheeseDialog.Builder(CheeseCommentActivity.this)
                                        .setMessage(msg)
                                        .create().show();
                            }
                        }catch (Exception ex){
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    params.put("token", token);
                    // With no kCommentId extra this is "-1".
                    params.put("accuId", "" + mCommentId);
                    // accuId carries mCommentId, and the id type sent is mAccuType.
                    params.put("accuIdType", "" + mAccuType);
                    params.put("content", content.trim());
                    params.put("lessonId", "" + mLessonId);
                }catch (Exception e){

                }
                // 日志中不输出token
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                Log.i("zhishi accu", logged.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * Sends only the token and the text, with no lesson or comment ids. This covers both
     * Suggestion and Tucao.
     */
    private void addSuggestion(){
        commit_Btn.setEnabled(false);
        final String token = UserManager.getInstance(this).getToken();
        final String content = mComment_ET.getText().toString();

        // 请求服务器
        String url = NetworkUrl.AddSuggestion;
        Log.i("zhishi: ", url);
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        commit_Btn.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // Unlike the other two senders, a success here shows no dialog and
                            // just returns RESULT_OK and finishes.
                            if (success){
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                String msg = jsonObject.getString("message");
                                new CheeseDialog.Builder(CheeseCommentActivity.this)
                                        .setMessage(msg)
                                        .create().show();
                            }
                        }catch (Exception ex){
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Only the token and the trimmed text go into the body.
                try {
                    params.put("token", token);
                    params.put("content", content.trim());
                }catch (Exception e){
                }
                // 日志中不输出token
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                Log.i("zhishi suggest", logged.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * With blank text, back cancels at once. Otherwise it toggles the cancel_Dialog overlay: a
     * first press shows it, and a second press while it is visible animates it away. dialog_cancel
     * also dismisses it, and dialog_commit discards the text with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed(){
        String content = mComment_ET.getText().toString().trim();
        if (content == null || content.isEmpty()){
            setResult(RESULT_CANCELED);
            finish();
        }else {
            final RelativeLayout Cancel_DIAL = (RelativeLayout) findViewById(R.id.cancel_Dialog);
            // Giving the overlay its own listener makes it clickable. Taps on its background are
            // then consumed rather than passing to the views beneath it.
            Cancel_DIAL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing
                }
            });
            // This branch is the second back press: the overlay is open, so back closes it instead
            // of leaving.
            if (Cancel_DIAL.getVisibility() == View.VISIBLE) {
                Animation out_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_dialog_out);
                Cancel_DIAL.startAnimation(out_Anim);
                out_Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only once the out animation ends, so the animation can play in
                        // full.
                        Cancel_DIAL.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                Cancel_DIAL.setVisibility(View.VISIBLE);
                // Both buttons are wired each time the overlay opens. They are looked up inside
                // the overlay, so ids from the main layout cannot be picked by mistake.
                Cancel_DIAL.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation out_Anim = AnimationUtils.loadAnimation(CheeseCommentActivity.this, R.anim.anim_dialog_out);
                        Cancel_DIAL.startAnimation(out_Anim);
                        out_Anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Cancel_DIAL.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
                // Confirming leaves with RESULT_CANCELED whatever text was typed, so the caller
                // sees the same code as an empty back press.
                Cancel_DIAL.findViewById(R.id.dialog_commit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                Animation in_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_dialog_in);
                Cancel_DIAL.startAnimation(in_Anim);
            }
        }
    }

    /**
     * The shared failure path for all three senders. It enables the commit button first, so the
     * user can retry after any failed request. The message depends on the error's class: no
     * connection, a timeout, or a generic failure for all others.
     */
    private void errorHandler(VolleyError volleyError){
        commit_Btn.setEnabled(true);
        if(volleyError instanceof NoConnectionError){
            new CheeseDialog.Builder(this)
                    .setMessage("请检查网络链接")
                    .create().show();
        }else if(volleyError instanceof TimeoutError){
            new CheeseDialog.Builder(this)
                    .setMessage("请求超时")
                    .create().show();
        }else {
            new CheeseDialog.Builder(this)
                    .setMessage("提交失败")
                    .create().show();
            // Only errors that carry an HTTP response have a body to read. Connection failures and
            // timeouts are handled in the branches above.
            if (volleyError.networkResponse != null){
                String error = new String(volleyError.networkResponse.data);
                try {
                    new JSONObject(error);
                }catch (Exception e){

                }
            }
        }

    }
}
