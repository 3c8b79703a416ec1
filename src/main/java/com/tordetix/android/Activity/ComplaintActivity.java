/*
 * Collects one line of text under a custom title bar and, according to an integer mode from the
 * launching Intent, hands it to a matching submit path. In comment and playground modes a Comments
 * object is parsed from a JSON extra. On commit its content is replaced with the typed text, and
 * it is posted with the user's token to the add-comment endpoint through the shared Volley queue.
 * A successful reply returns RESULT_OK and closes the screen. Both the title commit button and the
 * keyboard Go action route through onCommit, which relies on onCreate having already set mode and
 * parsed the model.
 */
package com.tordetix.android.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.tordetix.android.CustomView.ActionEditText;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.Accusation;
import com.tordetix.android.Models.lesson.Comments;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import org.json.JSONObject;

public class ComplaintActivity extends Activity {

/*=====================
			
				定义请求参数规则

 =======================*/

	public static final String kComplaintActivityMode = "kComplaintActivityMode";
	/**
	 * Extra key for a Comments object serialized as JSON, read in both comment and playground
	 * modes.
	 */
	public static final String kCommentIntent = "kCommentIntent";
	/**
	 * Extra key for an Accusation serialized as JSON; its string value differs from the constant's
	 * name.
	 */
	public static final String kAccusationIntent = "kAccusation";

/*=====================
			
				静态常量

 =======================*/
	
	public static final int kComplaintMode = 1;
	/**
	 * Mode values are matched against the kComplaintActivityMode extra in both onCreate and
	 * onCommit, so the two switches must list the same cases.
	 */
	public static final int kCommentMode = 2;
	public static final int kPlaygroundMode = 3;//游乐场界面
	public static final int kAccusationMode = 4;
	/**
	 * Read once in onCreate and never changed afterwards.
	 */
	private int mode;
	public static int kResultCode = 599;
	
/*=====================
			
				自定义属性

 =======================*/
 
	private EditText mContentEdit;
	/**
	 * Assigned only in comment and playground modes, and only those modes read it in onCommit.
	 */
	private Comments mComment;
	private Accusation mAccusation;
	private Context mContext;
	private RequestQueue mQueue;


	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// The custom title must be requested before setContentView and configured after it,
		// because Android rejects window features requested once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_complaint);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_commit_yellow);
		getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mContext = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		TextView titleLabel = (TextView) getWindow().findViewById(R.id.title_label);
		titleLabel.setText("没找到结果？");
		Button title_Commit = (Button) getWindow().findViewById(R.id.title_commit);
		title_Commit.setText("提交");
		title_Commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCommit();
			}
		});
		// The layout view must really be an ActionEditText, or this cast throws
		// ClassCastException.
		mContentEdit = (ActionEditText) findViewById(R.id.complaint_Content_ET);

		// A missing extra falls back to kComplaintMode; for example, mode 3 parses the comment and
		// pre-fills the box.
		mode = getIntent().getIntExtra(kComplaintActivityMode,kComplaintMode);
		switch (mode){
			case kComplaintMode:
				break;
			case kCommentMode:{
				String commentStr = getIntent().getStringExtra(kCommentIntent);
				Gson gson = new Gson();
				mComment = gson.fromJson(commentStr,Comments.class);
			}
				break;
			case kPlaygroundMode:{
				String commentStr = getIntent().getStringExtra(kCommentIntent);
				Gson gson = new Gson();
				mComment = gson.fromJson(commentStr,Comments.class);
				// Playground mode pre-fills an editable default phrase that is sent if the user
				// commits unchanged.
				mContentEdit.setText("我要参加");
			}
				break;
			case kAccusationMode:{
				String accusatioinStr = getIntent().getStringExtra(kAccusationIntent);
				Gson gson = new Gson();
				mAccusation = gson.fromJson(accusatioinStr,Accusation.class);
			}
				break;
			default:
				break;
		}


		mContentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Go action submits; other actions return false so the editor keeps its
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) mContentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ComplaintActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					onCommit();
					handled = true;
				}
				return handled;
			}
		});
	}
	
/*=====================
			
				本地函数

 =======================*/
 
	private void onCommit(){
		// Surrounding whitespace is dropped, so "  hi " is stored as "hi".
		String text = mContentEdit.getText().toString().trim();
		switch (mode){
			case kComplaintMode:
				commitComplaint();
				break;
			case kCommentMode:{
				// The text is written into the parsed model so commitComment reads it back from
				// there.
				mComment.setContent(text);
				commitComment();
			}
				break;
			case kPlaygroundMode:{
				mComment.setContent(text);
				commitComment();
			}
				break;
			case kAccusationMode:{
				mAccusation.setContent(text);
				commitAcculation();
			}
				break;
			default:
				break;
		}

	}




/*=====================
			
				网络访问

 =======================*/

	private void commitComplaint(){

	}

	private void commitComment(){
		// The request body combines the user token with ids taken from the comment passed in.
		String token = UserManager.getInstance(this).getToken();
		long commentId = mComment.getId();
		long commentIdType = mComment.getCommentIdType();
		long lessonId = mComment.getLessonId();

		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("token",token);
			jsonObject.put("commentId",commentId);
			jsonObject.put("commentIdType",commentIdType);
			jsonObject.put("lessonId",lessonId);
			jsonObject.put("content",mComment.getContent());
		}catch (Exception e){
		}

		String url = NetworkUrl.AddCommentURL;

		// Volley posts the JSON object as the body and delivers both callbacks on the main thread,
		// so Toast and finish are called directly.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try{
							// If "success" or "message" is absent, the JSON getter throws, the
							// catch swallows it, and nothing is shown.
							if(response.getBoolean("success")){
								// The launching activity receives RESULT_OK through
								// onActivityResult.
								setResult(RESULT_OK);
								finish();
							}else{
								Toast.makeText(mContext,response.getString("message"),Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e){
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network or HTTP error shows a generic failure toast and leaves the screen
				// open for another attempt.
				Toast.makeText(mContext,"提交失败",Toast.LENGTH_SHORT).show();
			}
		});

		mQueue.add(request);
	}

	private void commitAcculation(){

	}
}
