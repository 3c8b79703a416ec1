/*
 * Shows a grid of second-level tags in two tabs, fetches the tags from the server once, and opens
 * CheeseClassActivity for the tapped tag. onCreate sets up the custom title, then initUI finds the
 * views, initEvent wires the tab taps, and initGridData builds the adapter over mPregnantTags and
 * starts refreshTags. The POST response fills mPregnantTags and mMommyTags and gives the adapter
 * the list that currentTag selects. currentTag is shared by the tab listeners, the item click and
 * the response handler, so it decides both which list is shown and which list a tapped position
 * indexes.
 */
package com.tordetix.android.Activity.Cheese;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.tordetix.android.Adapter.AdatperClickListener;
import com.tordetix.android.Adapter.CheeseCategoryActivityAdapter;
import com.tordetix.android.Models.CheeseCategory;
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

public class CheeseCategoryActivity extends Activity {
    private ArrayList<CheeseCategory> Datas = new ArrayList<>();

    /**
     * Tab areas: tapping YELayout shows mMommyTags and tapping YQLayout shows mPregnantTags.
     */
    private RelativeLayout YELayout;
    private RelativeLayout YQLayout;
    /**
     * Tab indicators; each tab tap makes its own indicator VISIBLE and sets the other to GONE.
     */
    private LinearLayout YESolid;
    private LinearLayout YQSolid;
    private Context mContext;

    /**
     * The same values are compared with each TagRelation's firstTagId in refreshTags, so a
     * relation whose first tag id is neither 1 nor 2 puts its tag in neither list.
     */
    private static final int PREGNANT_TAG = 1;
    private static final int MOMMY_TAG = 2;

    /**
     * Set to PREGNANT_TAG in initGridData and changed only by the tab taps; it must match the list
     * last given to the adapter, or a tap would index the wrong list.
     */
    private int currentTag;

    private GridView gridViewCategory1;
    private RequestQueue mQueue;
    private Button cannelButton;
    private CheeseCategoryActivityAdapter mCategoryAdapter;

    /**
     * Filled only by the refreshTags response, one add per matching relation, so a tag with
     * relations to both first tags appears in both lists.
     */
    private ArrayList<Tag> mMommyTags = new ArrayList<>();
    private ArrayList<Tag> mPregnantTags = new ArrayList<>();

    /**
     * Intent extra read at tap time, not in onCreate; a missing or empty value becomes "1,2,3,4"
     * in the Search.
     */
    public static final String kCheeseCategory = "kCheeseCategory";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and the custom title layout is
        // set right after it, so the title views are looked up through getWindow().
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_cheese_category);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        View back = getWindow().findViewById(R.id.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView labelTxt = (TextView)getWindow().findViewById(R.id.title_label);
        labelTxt.setText("请选择分类");
        mContext = this;
        // Shared request queue; refreshTags adds its request here.
        mQueue = VolleySingleton.getInstance(CheeseCategoryActivity.this).getRequestQueue();

        // Order matters: initGridData needs the grid found in initUI, and the tab listeners touch
        // mCategoryAdapter only when tapped, after initGridData has created it.
        initUI();
        initEvent();
        initGridData();
    }

    private void initUI() {
        YELayout = (RelativeLayout) findViewById(R.id.YELayout);
        YQLayout = (RelativeLayout) findViewById(R.id.YQLayout);
        gridViewCategory1 = (GridView) findViewById(R.id.gridViewCategory1);
        YESolid = (LinearLayout) findViewById(R.id.YESolid);
        YQSolid = (LinearLayout) findViewById(R.id.YQSolid);
    }

    private void initEvent() {


        YELayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Datas.clear();
                mCategoryAdapter.setClickItem(-1);
                mCategoryAdapter.setmTags(mMommyTags);
                mCategoryAdapter.notifyDataSetChanged();
                YESolid.setVisibility(View.VISIBLE);
                YQSolid.setVisibility(View.GONE);

                // The adapter's list and currentTag change together so that a later item click
                // reads from the list on screen.
                currentTag = MOMMY_TAG;
            }
        });

        YQLayout.setOnClickListener(new View.OnClickListener() {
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

    private void initGridData() {
        currentTag = PREGNANT_TAG;
        // Adapter for the grid; it starts with the still-empty pregnant list and is filled when
        // the tag response arrives.
        mCategoryAdapter = new CheeseCategoryActivityAdapter(CheeseCategoryActivity.this, mPregnantTags, new AdatperClickListener() {
            @Override
            public void onBtnClick(int position, int tag) {
                Tag chosenTag = null;
                String firstTag = "";

                // The position is resolved against whichever list currentTag selects, i.e. the one
                // the adapter was last given by a tab tap or by the response.
                if (currentTag == PREGNANT_TAG) {
                    chosenTag = mPregnantTags.get(position);
                    firstTag = "孕期";
                } else {
                    chosenTag = mMommyTags.get(position);
                    firstTag = "育儿";
                }

                String category = getIntent().getStringExtra(kCheeseCategory);

                Search search = new Search();
                search.setFirstTag(firstTag);
                search.setSecondTag(chosenTag.getName());

                // Example: with no kCheeseCategory extra the Search gets category "1,2,3,4".
                if(category == null ||category.equals("")){
                    category = "1,2,3,4";
                }
                search.setCategory(category);

                mCategoryAdapter.notifyDataSetChanged();
                Intent intent = new Intent(mContext, CheeseClassActivity.class);
                // The Search goes over as a Gson JSON string, holding the tab's first-tag label,
                // the chosen tag's name and the category.
                intent.putExtra(CheeseClassActivity.SEARCH,new Gson().toJson(search));
                mContext.startActivity(intent);
            }
        });
        gridViewCategory1.setAdapter(mCategoryAdapter);
        refreshTags();
    }

    private void refreshTags() {

        // Captured as final so the anonymous request can send it from getParams when Volley builds
        // the body.
        final String token = UserManager.getInstance(mContext).getToken();
        String url = NetworkUrl.QueryTagsURL;
        Log.i("zhishi", url);
        CStringRequest req = new CStringRequest(mContext, Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A non-JSON body or a missing key throws into the empty catch below, and the
                    // lists keep whatever had been added before the throw.
                    boolean success = jsonObject.getBoolean("success");
                    Log.i("zhishi", jsonObject.toString());

                    if(success) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray array = dataObject.getJSONArray("tagList");
                        JSONArray tagRelationArray = dataObject.getJSONArray("tagRelationList");

                        // Relations are parsed first because every tag is then checked against all
                        // of them.
                        ArrayList<TagRelation> tagRelations = new ArrayList<>();
                        Gson gson = new Gson();
                        if (tagRelationArray.length() > 0) {
                            for (int i = 0; i < tagRelationArray.length(); i++) {
                                JSONObject relationJson = tagRelationArray.getJSONObject(i);
                                TagRelation tagRelation = gson.fromJson(relationJson.toString(), TagRelation.class);
                                tagRelations.add(tagRelation);
                            }
                        }

                        // An empty tagList skips the adapter refresh, so the grid stays as
                        // initGridData left it.
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject tagJson = array.getJSONObject(i);
                                Tag tag = gson.fromJson(tagJson.toString(), Tag.class);
                                // Example: a tag with id 7 and relations (first 1, second 7) and
                                // (first 2, second 7) is added to both mPregnantTags and
                                // mMommyTags.
                                for (int k = 0; k < tagRelations.size(); k++) {
                                    TagRelation tagRelation = tagRelations.get(k);

                                    if (tagRelation.getSecondTagId().equals(tag.getId())) {
                                        // Only tags whose Filter() returns true are kept.
                                        if(tag.Filter()){
                                            if (tagRelation.getFirstTagId() == PREGNANT_TAG) {
                                                mPregnantTags.add(tag);
                                            } else if (tagRelation.getFirstTagId() == MOMMY_TAG) {
                                                mMommyTags.add(tag);
                                            }
                                        }
                                    }
                                }
                            }

                            // The user may have switched tabs before the response arrived, so the
                            // list for the current tab is given to the adapter.
                            if (currentTag == PREGNANT_TAG) {
                                mCategoryAdapter.setmTags(mPregnantTags);
                            } else {
                                mCategoryAdapter.setmTags(mMommyTags);
                            }
                            mCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String,String>();
                // Sent as a form post; getParams supplies the token as its only field.
                headers.put("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> params = new HashMap<>();
                params.put("token",token);
                return params;
            }
        };

        // Volley delivers the response on the main thread, which lets the listener update the
        // adapter directly; until then both tag lists are empty.
        mQueue.add(req);
    }
}
