/*
 * Shows the library category screen inside layouts supplied by the host: a search box, two tabs
 * and a grid of tags that the server returns. The constructor inflates the content and title views
 * and wires their listeners, then onInit attaches them and builds the grid adapter. Tags come from
 * refreshTags, which sorts them into two lists by the first-tag id of their relations. The tabs
 * swap which list the single adapter shows and record the choice in currentTag, which the grid
 * click handler and the network callback read. Both a search and a grid tap open
 * CheeseClassActivity with a Search object passed as JSON.
 */
package com.tordetix.android.Activity.Library;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tordetix.android.Activity.Cheese.CheeseClassActivity;
import com.tordetix.android.Activity.Mine.MenuActivity;
import com.tordetix.android.Adapter.AdatperClickListener;
import com.tordetix.android.Adapter.CheeseCategoryActivityAdapter;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.Search;
import com.tordetix.android.Models.lesson.Tag;
import com.tordetix.android.Models.lesson.TagRelation;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryCategoryActivityService {
	private Context mContext;
	private RequestQueue mQueue;
	
	private View NewContextView;
	private View NewTitleView;
	private LinearLayout RootLayout;
	private RelativeLayout TitleLayput;
	
	//数据服务
	private ArrayList<Tag> mMommyTags = new ArrayList<Tag>();
	/**
	 * refreshTags clears and refills these lists in place and only creates new ones if they are
	 * null, so the adapter holding them sees new contents after notifyDataSetChanged.
	 */
	private ArrayList<Tag> mPregnantTags = new ArrayList<Tag>();
	
	private RelativeLayout YELayout;
	private RelativeLayout YQLayout;
	
	private LinearLayout YESolid;
	private LinearLayout YQSolid;
	
	private GridView gridViewCategory1;
	
	
	private CheeseCategoryActivityAdapter mCategoryAdapter;
	
	/**
	 * These values serve both as tab ids in currentTag and as the first-tag ids that refreshTags
	 * matches against TagRelation.getFirstTagId.
	 */
	private static final int PREGNANT_TAG = 1;
	private static final int MOMMY_TAG = 2;
	/**
	 * Names the list the grid shows; tab clicks and onInitData set it, and the grid click and
	 * refreshTags read it to pick a list.
	 */
	private int currentTag;
	
	private MenuActivity.OnMenuToggleListener onMenuToggleListener;
	
	
	/**
	 * The host layouts must already be in place: onInitUI adds the inflated views to them right
	 * away.
	 */
	public LibraryCategoryActivityService(Context c,LinearLayout r,RelativeLayout t){
		mContext=c;
		mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
		TitleLayput =t;
		RootLayout=r;
		NewContextView = LayoutInflater.from(mContext).inflate(R.layout.activity_library_category, null);
		NewTitleView = LayoutInflater.from(mContext).inflate(R.layout.title_user_label_yellow, null);
		NewTitleView.findViewById(R.id.title_user_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until setOnMenuToggleListener is called, taps on the title icon do nothing.
				if(onMenuToggleListener!=null)
					onMenuToggleListener.onToggle();
			}
		});
		((TextView)NewTitleView.findViewById(R.id.title_label)).setText("图书馆");
		final EditText searchText=(EditText)NewContextView.findViewById(R.id.ET_InputSearchKey);
		searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the GO action is handled; any other action returns false so the system's
				// default handling runs.
				if(actionId==EditorInfo.IME_ACTION_GO){
					String searchStr=searchText.getText().toString().trim();
					// The text is trimmed first, so input made only of spaces counts as blank and
					// shows the dialog instead of starting a search.
					if(searchStr!=null&&!searchStr.equals("")){
						Search search=new Search();
						search.setText(searchStr);
						search.setCategory("4");//图书馆
						Intent intent=new Intent(mContext,CheeseClassActivity.class);
						Gson gson = new Gson();
						intent.putExtra(CheeseClassActivity.SEARCH, gson.toJson(search));
						mContext.startActivity(intent);
						return true;
					}else{
						new CheeseDialog.Builder(mContext).setMessage("请先输入搜索内容噢！").create().show();
					}
					return false;
				}else{
					return false;
				}
			}
		});
		onInit();
	}
	/**
	 * Order matters: onInitData and initEvent use the grid and tab views that onInitUI looks up,
	 * so reversing these calls would dereference null fields.
	 */
	private void onInit(){
		
		onInitUI();
		onInitData();
	}
	
	private void onInitData(){
		
		currentTag = PREGNANT_TAG;
		// The response callback uses mCategoryAdapter, which is assigned just below. Volley delivers responses
		// later on the main thread, so the adapter exists by then.
		refreshTags();
		// The adapter starts on the pregnant list to match currentTag. The click handler reads
		// index from whichever list currentTag names and sends that tag's name as the second tag,
		// with a fixed first-tag label for the tab.
		mCategoryAdapter=new CheeseCategoryActivityAdapter(mContext,mPregnantTags,new AdatperClickListener() {
			@Override
			public void onBtnClick(int index, int selectPos) {
				Tag tag = null;
				String firstTag = "";
				if(currentTag == PREGNANT_TAG){
					tag = mPregnantTags.get(index);
					firstTag = "孕期";
				}else{
					tag = mMommyTags.get(index);
					firstTag = "育儿";
				}
				Search search=new Search();
				search.setFirstTag(firstTag);
				search.setSecondTag(tag.getName());
				search.setCategory("4");//图书馆
				Intent intent=new Intent(mContext,CheeseClassActivity.class);
				Gson gson = new Gson();
				intent.putExtra(CheeseClassActivity.SEARCH, gson.toJson(search));
				mContext.startActivity(intent);
				mCategoryAdapter.notifyDataSetChanged();
			}
		});
		gridViewCategory1.setAdapter(mCategoryAdapter);
		
		initEvent();
	}
	
	private void onInitUI(){
		RootLayout.addView(NewContextView);
		// The title view fills the whole title layout.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		((TextView)NewTitleView.findViewById(R.id.title_label)).setText("图书馆");
		TitleLayput.addView(NewTitleView,lp);
		
		
		YELayout=(RelativeLayout)NewContextView.findViewById(R.id.YELayout);
		YQLayout=(RelativeLayout)NewContextView.findViewById(R.id.YQLayout);
		gridViewCategory1=(GridView)NewContextView.findViewById(R.id.gridViewCategory1);
		
		YESolid=(LinearLayout)NewContextView.findViewById(R.id.YESolid);
		YQSolid=(LinearLayout)NewContextView.findViewById(R.id.YQSolid);
	}
	
	private void initEvent(){
		YELayout.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab click clears the adapter's clicked item, swaps its list, shows only the
				// matching tab marker and records the tab. The grid click handler depends on that
				// last step.
				mCategoryAdapter.setClickItem(-1);
				mCategoryAdapter.setmTags(mMommyTags);
				mCategoryAdapter.notifyDataSetChanged();
				YESolid.setVisibility(View.VISIBLE);
				YQSolid.setVisibility(View.GONE);
				currentTag = MOMMY_TAG;
			}
		});
		YQLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCategoryAdapter.setClickItem(-1);
				mCategoryAdapter.setmTags(mPregnantTags);
				mCategoryAdapter.notifyDataSetChanged();
				YESolid.setVisibility(View.GONE);
				YQSolid.setVisibility(View.VISIBLE);
				currentTag = PREGNANT_TAG;
			}
		});
	}
	
	public void setOnMenuToggleListener(MenuActivity.OnMenuToggleListener onMenuToggleListener) {
		this.onMenuToggleListener = onMenuToggleListener;
	}
	
	/**
	 * Posts the user token to the tag query URL and rebuilds both lists from the reply. A tag goes
	 * into the pregnant list for each relation whose second tag id equals its id and whose first
	 * tag id is 1, and into the mommy list for id 2. Tags whose Filter() returns false are
	 * skipped. A tag with relations to both ids, say first 1/second 7 and first 2/second 7,
	 * appears in both lists. Two relations with the same first id add it twice.
	 */
	public void refreshTags(){
		// The token is read once, when the request is built, and getParams sends that captured
		// value.
		final String userToken = UserManager.getInstance(mContext).getToken();
		String url = NetworkUrl.QueryTagsURL;
		
		CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject responseObj = new JSONObject(response);
						// A reply with success false changes nothing. Any parsing exception is
						// caught below and ignored, so the UI is not refreshed.
						boolean success = responseObj.getBoolean("success");
						if(success){
							JSONObject data = responseObj.getJSONObject("data");
							JSONArray tagsjsonList = data.getJSONArray("tagList");
							JSONArray relationjsonList = data.getJSONArray("tagRelationList");
							
							ArrayList<TagRelation> relationList = new ArrayList<TagRelation>();
							Gson gson = new Gson();
							// When the relation list is empty, no tag can match, so both lists end
							// up empty.
							if(relationjsonList.length() > 0){
								for(int i = 0;i< relationjsonList.length();i++){
									JSONObject tagRelationObj = relationjsonList.getJSONObject(i);
									TagRelation relation = gson.fromJson(tagRelationObj.toString(), TagRelation.class);
									relationList.add(relation);
								}
							}
							
							if(mPregnantTags == null)
								mPregnantTags = new ArrayList<Tag>();
							
							if(mMommyTags == null)
								mMommyTags = new ArrayList<Tag>();
							
							mPregnantTags.clear();
							mMommyTags.clear();
							if(tagsjsonList.length() > 0){
								for(int i = 0;i< tagsjsonList.length();i++){
									JSONObject tagObj = tagsjsonList.getJSONObject(i);
									Tag t = gson.fromJson(tagObj.toString(), Tag.class);
									for(int j = 0;j < relationList.size(); j++){
										TagRelation relation = relationList.get(j);
										// Each tag is checked against every relation, so the work
										// grows with tags times relations.
										if(relation.getSecondTagId().equals(t.getId()) && t.Filter()){
											if(relation.getFirstTagId() == PREGNANT_TAG)
												mPregnantTags.add(t);
											else if(relation.getFirstTagId() == MOMMY_TAG)
												mMommyTags.add(t);
										}
									}
									
								}
								
								// The adapter is re-pointed only when tagList is non-empty; an
								// empty one still refreshes it, as the lists were just cleared.
								if(currentTag == PREGNANT_TAG)
									mCategoryAdapter.setmTags(mPregnantTags);
								else
									mCategoryAdapter.setmTags(mMommyTags);
							}
							// This runs on every successful reply, even when tagList was empty and
							// only the clear above happened.
							mCategoryAdapter.notifyDataSetChanged();
						}
						
					}catch(Exception e){
					}
				}
			}, new Response.ErrorListener() {
				// Network errors are ignored, and the lists keep whatever they held before.
				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}
			}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Volley sends the params below as a URL-encoded form body in UTF-8.
				headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String,String> params = new HashMap<String, String>();
				// The token is the only parameter.
				params.put("token", userToken);
				return params;
			}
		};
		mQueue.add(request);
	}
	
	/**
	 * The badge shows the sum of unread comments and unread messages, for example 2 + 3 shows "5".
	 * A total of 0 or less hides it. Nothing in this class calls it, so the host must call it
	 * whenever the counts change.
	 */
	public void setMsgCount(){
		TextView msgCountView = (TextView)NewTitleView.findViewById(R.id.title_user_msg_count);
		long msgCount = UserManager.getInstance(mContext).getUnreadCommentCount()+
				UserManager.getInstance(mContext).getUnreadMessageCount();
		if(msgCount > 0){
			msgCountView.setVisibility(View.VISIBLE);
			msgCountView.setText(""+msgCount);
		}else{
			msgCountView.setVisibility(View.GONE);
		}
	}
}
