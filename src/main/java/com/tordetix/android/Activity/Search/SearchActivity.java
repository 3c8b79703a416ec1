/*
 * Lets the user type a search term or pick a past one, then opens CheeseClassActivity with the
 * current Search serialized to JSON. onCreate installs the custom title, wires the title bar and
 * edit box (initTitle), loads the per-user history and builds the list with a clear-history footer
 * (initUI), then builds mSearch from intent extras (initData). History is kept per user in
 * SharedPreferences as a JSON array, newest first, and submitting a term moves it to the front and
 * rewrites the preference. Returning from a search started for a result reloads the list through
 * refreshHistory, while refreshSearchResult queries the lesson endpoint and picks the next screen
 * from the response.
 */
package com.tordetix.android.Activity.Search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.tordetix.android.Activity.Cheese.CheeseClassActivity;
import com.tordetix.android.Adapter.AdatperClickListener;
import com.tordetix.android.Adapter.SearchHistoryAdapter;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.Search;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;
import com.tordetix.android.Utils.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity{
    private Context mContext;
    private EditText mSearchEdit;
    private ListView mHistoryListVIew;
    private SearchHistoryAdapter mAdapter;
    private Search mSearch;
    private View footerView;
    private RequestQueue mQueue;
    /**
     * Intent extra key whose non-empty value replaces mSearch's category in initData.
     */
    public static final String SearchCatory = "SearchCatory";
    /**
     * Intent extra key for a JSON-serialized Search, read in initData.
     */
    private static final String SEARCH = "SEARCH";
    /**
     * Preference key prefix; "_" plus the user's registration id is appended, so each user has a
     * separate history.
     */
    private static final String kHistory = "mSearchHistory";

    /**
     * Past terms, newest first; getHistory clears and refills this same list in place, so the
     * reference handed to the adapter is never replaced after initUI.
     */
    ArrayList<String> mHistory;
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // The custom title feature must be requested before setContentView, and setFeatureInt then
        // installs the title layout whose views initTitle finds through getWindow().
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_search);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_search);

        mContext=this;
        sharedPreferences = Constants.getSharedPreferences(this);

        // initUI needs sharedPreferences, and mSearch is only set in initData, so list clicks and
        // submissions depend on all three finishing before any user input.
        initTitle();
        initUI();
        initData();
        // The queue is only used by refreshSearchResult.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CheeseClassActivity.kRequestCode is the request code used when a search is launched from
        // the editor, so returning from those results reloads the history.
        if (requestCode == CheeseClassActivity.kRequestCode ) {
            refreshHistory();
        }
    }

    /**
     * Reloads mHistory from preferences and refreshes the list; the adapter and footer are built
     * here only while still null, so normally only the reload and footer visibility run.
     */
    private void refreshHistory() {
        try {
            Log.i("zhishi history", "refresh");
            getHistory();
            if (mAdapter == null) {
                mAdapter = new SearchHistoryAdapter(this, mHistory, new AdatperClickListener() {
                    @Override
                    public void onBtnClick(int position, int tag) {
                        String history = mHistory.get(position);
                        mSearch.setText(history);

                        Intent intent = new Intent(SearchActivity.this, CheeseClassActivity.class);
                        intent.putExtra(CheeseClassActivity.SEARCH, new Gson().toJson(mSearch));
                        mContext.startActivity(intent);
                    }
                });

                mHistoryListVIew.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();

            if (footerView == null) {
                footerView = LayoutInflater.from(mContext).inflate(R.layout.footer_search_history_clear, null);
                // Clearing empties the in-memory list, hides the footer and stores an empty string
                // for this user.
                footerView.findViewById(R.id.search_history_clear_Btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHistory.clear();
                        mAdapter.notifyDataSetChanged();
                        if (mHistory != null && mHistory.size() > 0) {
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setVisibility(View.GONE);
                        }
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(kHistory + "_" + UserManager.getInstance(mContext).getUser().getRegId(), "");
                        editor.commit();
                    }
                });
                mHistoryListVIew.addFooterView(footerView);
            }

            // The footer is shown only while at least one term exists.
            if (mHistory!=null&&mHistory.size()>0)
            {
                footerView.setVisibility(View.VISIBLE);
            }
            else
            {
                footerView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initTitle()
    {
        LinearLayout seartLayout= (LinearLayout) getWindow().findViewById(R.id.search_layout);
        // The cast requires the anim_search_edit resource to have a set as its root, or a
        // ClassCastException is thrown.
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this,R.anim.anim_search_edit);
        seartLayout.startAnimation(animation);

        getWindow().findViewById(R.id.title_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSearchEdit= (EditText) getWindow().findViewById(R.id.cheesse_main_title_search_ET);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard Go action submits; other actions return false so the editor
                // handles them normally.
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    InputMethodManager imm = (InputMethodManager) mSearchEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Guards the case where initUI never created the list.
                    if (mHistory == null) {
                        mHistory = new ArrayList<String>();
                    }

                    // Every space is removed; "a b" is stored and searched as "ab".
                    String searchHistory = mSearchEdit.getText().toString().trim().replace(" ", "");
                    if (searchHistory != null && (!searchHistory.equals(""))){
                        // The new term goes to index 0 and any older copies after it are removed;
                        // e.g. [b, a] plus "a" becomes [a, b, a], then index 2 is dropped to give
                        // [a, b].
                        mHistory.add(0, searchHistory);

                        for (int i=1;i<mHistory.size();i++) {
                            if (mHistory.get(i).equals(searchHistory)) {
                                mHistory.remove(i);
                                // Stepping back after a removal rechecks the element that shifted
                                // into index i.
                                i--;
                            }
                        }

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stored as a JSON array, e.g. ["a","b","c"], which getHistory parses
                        // back; a term may hold a comma.
                        editor.putString(kHistory + "_" + UserManager.getInstance(mContext).getUser().getRegId(), new Gson().toJson(mHistory));
                        editor.commit();

                        // Only the text changes; mSearch keeps whatever category initData set.
                        mSearch.setText(searchHistory);
                        Intent intent = new Intent(SearchActivity.this, CheeseClassActivity.class);
                        intent.putExtra(CheeseClassActivity.SEARCH, new Gson().toJson(mSearch));
                        // Started for a result with CheeseClassActivity.kRequestCode so
                        // onActivityResult refreshes the history on return.
                        startActivityForResult(intent, CheeseClassActivity.kRequestCode);
                    }
                    else
                    {
                        // Empty input, including input of only spaces, shows a dialog instead of
                        // searching; the Go action is still consumed.
                        new CheeseDialog.Builder(mContext).setMessage("请先输入搜索内容噢！").create().show();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    private void initUI()
    {
        mHistoryListVIew= (ListView) findViewById(R.id.history_ListView);
        try {

            // A fresh list is needed first because getHistory calls clear on it.
            mHistory = new ArrayList<String>();
            getHistory();

            mAdapter = new SearchHistoryAdapter(this, mHistory, new AdatperClickListener() {
                @Override
                public void onBtnClick(int position, int tag) {
                    String history = mHistory.get(position);
                    mSearch.setText(history);

                    Intent intent = new Intent(SearchActivity.this, CheeseClassActivity.class);
                    Gson gson = new Gson();

                    // With no category, a fixed default category string is filled in before the
                    // search is sent.
                    if (mSearch.getCategory() == null || mSearch.getCategory().isEmpty() ) {
                        mSearch.setCategory("1,2,3,4");
                    }

                    intent.putExtra(CheeseClassActivity.SEARCH, gson.toJson(mSearch));
                    mContext.startActivity(intent);
                }
            });

            footerView = LayoutInflater.from(mContext).inflate(R.layout.footer_search_history_clear, null);
            // Clearing writes an empty string, which getHistory rejects, so the history stays
            // empty on later loads.
            footerView.findViewById(R.id.search_history_clear_Btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHistory.clear();
                    mAdapter.notifyDataSetChanged();
                    if (mHistory!=null&&mHistory.size()>0)
                    {
                        footerView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        footerView.setVisibility(View.GONE);
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(kHistory + "_" + UserManager.getInstance(mContext).getUser().getRegId(), "");
                    editor.commit();
                }
            });
            // The footer is added before setAdapter, which older ListView versions require.
            mHistoryListVIew.addFooterView(footerView);
            if (mHistory!=null&&mHistory.size()>0)
            {
                footerView.setVisibility(View.VISIBLE);
            }
            else
            {
                footerView.setVisibility(View.GONE);
            }

            mHistoryListVIew.setAdapter(mAdapter);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // History is stored as a JSON array, e.g. ["a","b","c"]
    private void getHistory() {
        // Clears first so repeated calls never append duplicates to what is already loaded.
        mHistory.clear();
        String historys = sharedPreferences.getString(kHistory + "_" + UserManager.getInstance(this).getUser().getRegId(), "");

        // The length > 2 test alone already excludes "" and "[]"; ["a"] has length 5 and is
        // parsed.
        if (historys.length() != 0 && (!historys.equals("")) && (!historys.equals("[]")) && historys.length() > 2) {
            // Parses the array; ["a","b","a"] gives "a", "b", "a".
            String[] arrays = new Gson().fromJson(historys, String[].class);
            Set<String> mSet=new HashSet<String>();
            if (arrays.length >= 1) {
                for (int i = 0; i < arrays.length; i++) {
                    if (arrays[i].length() > 0) {
                        // Empty pieces are skipped, and the set keeps the first copy of each term
                        // in stored order, so ["a","b","a"] loads as [a, b].
                        if (mSet.add(arrays[i])) {
                            mHistory.add(arrays[i]);
                        }
                    }
                }
            }
        }
    }
    
    private void initData() {
        // A missing or unparsable SEARCH extra falls back to an empty Search, so mSearch is never
        // null after this.
        String searchStr = getIntent().getStringExtra(SearchActivity.SEARCH);
        if (searchStr != null && !(searchStr.isEmpty())){
            try {
                mSearch = new Gson().fromJson(searchStr, Search.class);
            } catch (Exception e ) {
                mSearch = new Search();
            }
        } else {
            mSearch = new Search();
        }


        String category = getIntent().getStringExtra(SearchActivity.SearchCatory);
        if (category != null && !category.equals("")) {
            mSearch.setCategory(category);
        }
    }

    /**
     * Builds a GET URL of the lesson query address, "?token=" plus the user's token, the query
     * string from generateSearchUrl and "&pageSize=10&pageNumber=1", so only the first ten results
     * are fetched.
     */
    private void refreshSearchResult(Search search) {
        String token = UserManager.getInstance(mContext).getToken();
        String urlStr = NetworkUrl.LessonQueryURL + "?token=" + token;
        urlStr += search.generateSearchUrl();

        urlStr += "&pageSize=10" + "&pageNumber=1";
        Log.i("search url", urlStr);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, urlStr, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    boolean success = jsonObject.getBoolean("success");
                    // When success is false, or any field is missing and an exception is caught,
                    // nothing happens and the user stays on this screen.
                    if (success)
                    {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // With results, the first page, its total count and the Search go to
                        // CheeseClassActivity; an empty array opens SearchResultActivity instead.
                        if (dataArray.length() > 0) {
                            Intent intent = new Intent(mContext, CheeseClassActivity.class);
                            String totalCount = jsonObject.getString("totalCount");
                            Gson gson = new Gson();
                            intent.putExtra(CheeseClassActivity.TOTAL_COUNT, totalCount);
                            intent.putExtra(CheeseClassActivity.INIT_DATA, dataArray.toString());
                            intent.putExtra(CheeseClassActivity.SEARCH, gson.toJson(mSearch));
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                } catch (Exception ex) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A lost connection and a timeout each show a short toast.
                if (volleyError instanceof NoConnectionError) {
                    Toast.makeText(mContext, "请检查网络链接", Toast.LENGTH_SHORT).show();
                }

                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
                } else {
                    if (volleyError.networkResponse != null) {
                        String result = new String(volleyError.networkResponse.data);
                        try {
                            new JSONObject(result);
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });

        mQueue.add(objectRequest);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard through the focused view's window token before normal back
        // handling.
        InputMethodManager imm = (InputMethodManager) mSearchEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        super.onBackPressed();
    }
}
