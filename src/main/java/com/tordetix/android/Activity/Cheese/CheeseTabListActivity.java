/*
 * Shows lesson lists under three tabs (hot, pregnancy, parenting), each with its own ZrcListView,
 * adapter and ArrayList, and fills them from paged POST queries to the lesson query URL. onCreate
 * reads the intent into one shared Search object, which supplies the sort condition, category and
 * a per-tab first tag for every request. Pulling down calls refreshHeaderSearchResult, which
 * fetches page 1 and replaces a list's items; reaching the end calls refreshSearchResult, which
 * appends the next page of 10. successHandler turns reply items into ExtLesson objects with Gson,
 * and each reply or error ends the refresh and load-more indicators on all three lists.
 */
package com.tordetix.android.Activity.Cheese;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.tordetix.android.Activity.Search.SearchActivity;
import com.tordetix.android.Adapter.CheeseItemAdapter;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleFooter;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleHeader;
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

public class CheeseTabListActivity extends Activity {
    /**
     * Tab identifiers held in mCheeseType; they pick which list, adapter and first tag a request
     * uses.
     */
    private static final int CheeseType_HOT = 1;
    private static final int CheeseType_PREG = 2;
    private static final int CheeseType_MOMMY = 3;
    private static final int CheeseType_NEW = 4;

    /**
     * Intent extra keys read in initData and initTitle; the sort condition values below are
     * compared with the kSortCondition extra.
     */
    public final static String kLessonType = "lessonType";
    public static final String kTitle="mTitle";
    public final static String kSortCondition = "sortCondition";
    public final static int SortCondition_HOT = 1;
    public final static int SortCondition_NEW=2;

    private ZrcListView mListView;
    private CheeseItemAdapter mAdapter;
    private ArrayList<ExtLesson> mCheeses;
    //孕期列表
    private ZrcListView mPregnantListView;
    private CheeseItemAdapter mPregnantAdater;
    private ArrayList<ExtLesson> mPregnantCheeses;
    //育儿列表
    private ZrcListView mMommyListView;
    private CheeseItemAdapter mMommyListAdater;
    private ArrayList<ExtLesson> mMommyCheese;

    private Context mContext;
    private RequestQueue mQueue;
    private Search mSearch;
    private boolean shouldLoadMore = true;
    /**
     * The selected tab; the pull and load-more listeners of every list read it when they fire, so
     * requests follow the visible tab.
     */
    private int mCheeseType = CheeseType_HOT;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_cheese_tab_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_cheese_tab_list);
        mContext = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        initTitle();
        initData();
        initTab();
        initListView();
    }

    private void initTitle() {
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getWindow().findViewById(R.id.title_search_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheeseTabListActivity.this, SearchActivity.class);
                // The category extra is passed to the search page only when it is neither null nor
                // empty.
                if (null != mSearch.getCategory() && !mSearch.getCategory().equals(""))
                    intent.putExtra("SearchCatory", mSearch.getCategory());//带入上个页面的搜索条件待进入下个搜索页面赋予相应分类
                startActivity(intent);
            }
        });
        getWindow().findViewById(R.id.cheese_nav_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheeseTabListActivity.this, CheeseCategoryActivity.class);
                // Unlike the search button, this passes the category even when it is null.
                intent.putExtra("kCheeseCategory", mSearch.getCategory());
                startActivity(intent);
            }
        });
        String title_Str = getIntent().getStringExtra("mTitle");
        TextView title = (TextView) getWindow().findViewById(R.id.title_label);
        if (title_Str != null) {
            title.setText(title_Str);
        }
        // When the mTitle extra is an int equal to 2 the tag shows the newest icon and text;
        // initTab runs afterwards and sets the same tag views again from the sort condition when
        // it is 1 or 2.
        if (getIntent().getIntExtra("mTitle",0)==SortCondition_NEW){
            ImageView mainTag= ((ImageView) findViewById(R.id.cheese_main_tag_icon));
            // The theme-taking getDrawable overload exists from API 21; older devices use the
            // one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mainTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_new_icon, mContext.getTheme()));
            } else {
                mainTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_new_icon));
            }
            ((TextView)findViewById(R.id.cheese_main_tag_text)).setText("最新");
        }
    }

    private void initTab() {
        final View hot_Sign = findViewById(R.id.hot_Tab_sign);
        final View preg_Sign = findViewById(R.id.pregnant_Tab_sign);
        final View mommy_Sign = findViewById(R.id.mommy_Tab_sign);
        //根据传过来的排序规则设置不同的icon
        TextView tagName = ((TextView) findViewById(R.id.cheese_main_tag_text));
        ImageView tagIcon=((ImageView) findViewById(R.id.cheese_main_tag_icon));
        // With the default sort condition of 1 from initData, the hot icon and text are shown
        // unless the intent asked for 2.
        if (mSearch.getSortCondition() == SortCondition_HOT) {
            tagName.setText("热门");
            tagIcon.setImageResource(R.drawable.cheese_hot_icon);
        }
        if (mSearch.getSortCondition() == SortCondition_NEW) {
            tagName.setText("最新");
            tagIcon.setImageResource(R.drawable.cheese_new_icon);
        }

        // At creation mCheeseType is hot, so only the hot indicator is visible.
        if (mCheeseType == CheeseType_HOT) {
            hot_Sign.setVisibility(View.VISIBLE);
            preg_Sign.setVisibility(View.GONE);
            mommy_Sign.setVisibility(View.GONE);
        } else if (mCheeseType == CheeseType_PREG) {
            hot_Sign.setVisibility(View.GONE);
            preg_Sign.setVisibility(View.VISIBLE);
            mommy_Sign.setVisibility(View.GONE);
        } else if (mCheeseType == CheeseType_MOMMY) {
            hot_Sign.setVisibility(View.GONE);
            preg_Sign.setVisibility(View.GONE);
            mommy_Sign.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.hot_Tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheeseType = CheeseType_HOT;
                hot_Sign.setVisibility(View.VISIBLE);
                preg_Sign.setVisibility(View.GONE);
                mommy_Sign.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mPregnantListView.setVisibility(View.GONE);
                mMommyListView.setVisibility(View.GONE);
                // A tab fetches page 1 only when its list is still empty, so switching back to a
                // tab keeps what it already loaded.
                if (mCheeses.size() == 0) {
                    refreshHeaderSearchResult(CheeseType_HOT);
                }
            }
        });
        findViewById(R.id.pregnant_Tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheeseType = CheeseType_PREG;
                hot_Sign.setVisibility(View.GONE);
                preg_Sign.setVisibility(View.VISIBLE);
                mommy_Sign.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mPregnantListView.setVisibility(View.VISIBLE);
                mMommyListView.setVisibility(View.GONE);
                if (mPregnantCheeses.size() == 0) {
                    refreshHeaderSearchResult(CheeseType_PREG);
                }
            }
        });
        findViewById(R.id.mommy_Tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheeseType = CheeseType_MOMMY;
                hot_Sign.setVisibility(View.GONE);
                preg_Sign.setVisibility(View.GONE);
                mommy_Sign.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mPregnantListView.setVisibility(View.GONE);
                mMommyListView.setVisibility(View.VISIBLE);
                if (mMommyCheese.size() == 0) {
                    refreshHeaderSearchResult(CheeseType_MOMMY);
                }
            }
        });
    }


    private void initData() {
        mSearch = new Search();
        mSearch.setSortCondition(getIntent().getIntExtra(kSortCondition, SortCondition_HOT));
        mSearch.setCategory(getIntent().getStringExtra(kLessonType));
    }

    private void initListView() {
        // Each list gets its own ArrayList and adapter; successHandler appends to the list and
        // then notifies the matching adapter.
        mCheeses = new ArrayList<ExtLesson>();
        mPregnantCheeses = new ArrayList<ExtLesson>();
        mMommyCheese = new ArrayList<ExtLesson>();
        mAdapter = new CheeseItemAdapter(this, mCheeses);
        mPregnantAdater = new CheeseItemAdapter(this, mPregnantCheeses);
        mMommyListAdater = new CheeseItemAdapter(this, mMommyCheese);
        mListView = (ZrcListView) findViewById(R.id.mCheese_ListView);
        mListView.setAdapter(mAdapter);
        mPregnantListView = (ZrcListView) findViewById(R.id.mCheese_pListView);
        mPregnantListView.setAdapter(mPregnantAdater);
        mMommyListView = (ZrcListView) findViewById(R.id.mCheese_mListView);
        mMommyListView.setAdapter(mMommyListAdater);
        setListHeaderFooter(mListView);
        setListHeaderFooter(mPregnantListView);
        setListHeaderFooter(mMommyListView);
        // Only the hot tab loads at start; the other tabs load on their first click.
        refreshHeaderSearchResult(CheeseType_HOT);
    }

    private void setListHeaderFooter(ZrcListView listView) {
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(getResources().getColor(R.color.text_num_gray));
        header.setCircleColor(getResources().getColor(R.color.text_num_gray));
        listView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.text_num_gray));
        listView.setFootable(footer);

        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Load-more is re-enabled before reloading, since an earlier short or empty page
                // may have called stopLoadMore on this list.
                listView.startLoadMore();
                refreshHeaderSearchResult(mCheeseType);
            }
        });
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refreshSearchResult(mCheeseType);
            }
        });
        // Enables load-more on each list at setup, so reaching the end triggers
        // refreshSearchResult.
        listView.startLoadMore();
    }

    public void refreshSearchResult(final int type) {
        //这里将判断数组size是否需要加载更多
        ArrayList<ExtLesson> mResults = null;
        if(type==CheeseType_HOT) {
            mResults = mCheeses;
            // The first tag is written into the shared mSearch, and the request's parameters are
            // taken from it here, so a later tab switch cannot change this request's tag.
            mSearch.setFirstTag(null);
        }else if (type==CheeseType_PREG){
            mResults = mPregnantCheeses;
            mSearch.setFirstTag("孕期");
        }else if (type==CheeseType_MOMMY){
            mResults = mMommyCheese;
            mSearch.setFirstTag("育儿");
        }
        // Another page is asked for only when every page so far came back full: with 20 items the
        // size is a multiple of 10, while 23 items means the last page was short and no request is
        // sent. An empty list gives 0, so page 1 is fetched.
        if (mResults.size() % 10 == 0) {
            final ArrayList<ExtLesson> finalMResults = mResults;
            // Pages are numbered from 1: 0 items gives page 1, 20 items gives page 3.
            final int page = mResults.size() / 10 + 1;
            // Token, search parameters and page are captured now, when the request is built, and
            // added to the form body in getParams.
            final String token = UserManager.getInstance(mContext).getToken();
            final HashMap<String, String> params = mSearch.generateSearchParams();
            final String url = NetworkUrl.LessonQueryURL;
            Log.i("zhishi",url);
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The reply must hold a boolean "success" and an array "data"; a false
                        // success leaves the list unchanged.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            if (data.length() > 0) {
                                successHandler(data, finalMResults, type);
                            } else {
                                // An empty page means there is nothing more to load, so load-more
                                // is stopped on the list that asked.
                                if (type==CheeseType_HOT) {
                                    mListView.stopLoadMore();
                                }else if (type==CheeseType_PREG){
                                    mPregnantListView.stopLoadMore();
                                }else if (type==CheeseType_MOMMY){
                                    mMommyListView.stopLoadMore();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Runs after any reply, including malformed JSON caught above, so the
                    // indicators never stay spinning after a response.
                    setListViewRefreshSuccess();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    errorHandler(volleyError);                  }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // The body is sent as a URL-encoded form in UTF-8, matching the map returned
                    // by getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    return headers;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Adds the token and paging fields to the search parameters; page size stays
                    // 10, the same unit the size checks above and in successHandler use.
                    params.put("token",token);
                    params.put("pageSize", "10");
                    params.put("pageNumber", "" + page);
                    return params;
                }
            };
            mQueue.add(request);
        }
    }

    public void refreshHeaderSearchResult(final int type) {
        // Sets the same per-tab first tag as refreshSearchResult, but always asks for page 1
        // whatever the list holds.
        ArrayList<ExtLesson> mResults = null;
        if(type==CheeseType_HOT) {
            mResults = mCheeses;
            mSearch.setFirstTag(null);
        }else if (type==CheeseType_PREG){
            mResults = mPregnantCheeses;
            mSearch.setFirstTag("孕期");
        }else if (type==CheeseType_MOMMY){
            mResults = mMommyCheese;
            mSearch.setFirstTag("育儿");
        }
        final String token = UserManager.getInstance(mContext).getToken();
        final HashMap<String, String> params = mSearch.generateSearchParams();
        final ArrayList<ExtLesson> finalMResults = mResults;
        String url = NetworkUrl.LessonQueryURL;
        Log.i("zhishi",url);
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            // The old items are cleared only when the new first page has data, so
                            // an empty reply keeps what the tab was showing and only stops
                            // load-more.
                            finalMResults.clear();
                            successHandler(data, finalMResults, type);
                        } else {
                            if (type==CheeseType_HOT) {
                                mListView.stopLoadMore();
                            }else if (type==CheeseType_PREG){
                                mPregnantListView.stopLoadMore();
                            }else if (type==CheeseType_MOMMY){
                                mMommyListView.stopLoadMore();
                            }
                        }

                    }
                } catch (Exception e) {
                }
                setListViewRefreshSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                params.put("token",token);
                params.put("pageSize", "10");
                // Always page 1, so a pull-down reloads the tab from the start.
                params.put("pageNumber", "1");
                return params;
            }
        };
        mQueue.add(request);
    }

    private void setListViewRefreshSuccess() {
        // All three lists end their refresh and load-more, not only the one that sent the request.
        mListView.setRefreshSuccess();
        mListView.setLoadMoreSuccess();
        mPregnantListView.setRefreshSuccess();
        mPregnantListView.setLoadMoreSuccess();
        mMommyListView.setRefreshSuccess();
        mMommyListView.setLoadMoreSuccess();
    }

    private void successHandler(JSONArray data, ArrayList results, int type) {
        Gson gson = new Gson();
        try {
            // Each array item is turned back into a JSON string and mapped to ExtLesson by Gson;
            // an item that fails to parse ends the loop, and the items after it are not added.
            for (int i = 0; i <data.length() ; i++) {
                ExtLesson extLesson = gson.fromJson(data.getJSONObject(i).toString(),ExtLesson.class);
                results.add(extLesson);
            }
        } catch (Exception e) {
        }
        // A total that is not a multiple of 10 means this page was short, so the list stops
        // offering more: 10 items plus a page of 7 gives 17 and stops, while 10 plus 10 gives 20
        // and keeps load-more on.
        if (results.size() % 10 != 0) {
            if (type==CheeseType_HOT) {
                mListView.stopLoadMore();
            }else if (type==CheeseType_PREG){
                mPregnantListView.stopLoadMore();
            }else if (type==CheeseType_MOMMY){
                mMommyListView.stopLoadMore();
            }
        }
        // Only the adapter of the list that received items is told to redraw.
        if(type==CheeseType_HOT) {
            mAdapter.notifyDataSetChanged();
        }else if (type==CheeseType_PREG){
            mPregnantAdater.notifyDataSetChanged();
        }else if (type==CheeseType_MOMMY){
            mMommyListAdater.notifyDataSetChanged();
        }
    }

    /**
     * Only connection and timeout failures show a message. Other errors are silent. Every list's
     * refresh and load-more end, as after a reply, so the next pull or scroll can retry.
     */
    private void errorHandler(VolleyError volleyError) {
        // Refresh is marked failed on every list while load-more is ended as successful, so both
        // indicators stop.
        mListView.setRefreshFail();
        mListView.setLoadMoreSuccess();
        mPregnantListView.setRefreshFail();
        mPregnantListView.setLoadMoreSuccess();
        mMommyListView.setRefreshFail();
        mMommyListView.setLoadMoreSuccess();
        // A lost connection shows a check-your-connection message and a timeout shows a
        // request-timed-out message; each is a separate check.
        if (volleyError instanceof NoConnectionError) {
            Toast.makeText(mContext, "请检查网络链接", Toast.LENGTH_SHORT).show();
        }
        if (volleyError instanceof TimeoutError) {
            Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
        } else if (volleyError.networkResponse != null) {
            String error = new String(volleyError.networkResponse.data);
            try {
                new JSONObject(error);
            } catch (Exception e) {
            }
        }
    }
}
