/*
 * Fills the points list from two sources: the total and the last stored log from LotteryManager at
 * once, then two requests that replace the action list and the log with the server's arrays. Both
 * lists are given to one adapter, which sees them change in place, so each response only has to
 * refill its list and call notifyDataSetChanged. The two responses may arrive in either order, and
 * until the actions arrive mActions is empty. A failed request leaves the shown data as it was.
 */
package com.tordetix.android.Activity.Mine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tordetix.android.Adapter.PointLogAdapter;
import com.tordetix.android.Models.Lottery.ExtLottery;
import com.tordetix.android.Models.Lottery.LotteryManager;
import com.tordetix.android.Models.Lottery.UserAction;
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

/**
 * The user's points: the total, and one row per rewarded action with its reward and the points
 * the user earned by it. The actions and the user's lottery log come from the server; the log is
 * kept in LotteryManager and shown from there until the server answers.
 */
public class PointActivity extends Activity {
    private RequestQueue mQueue;
    private PointLogAdapter mAdapter;
    /**
     * Starts with the stored log, so the screen has rows before the server answers.
     */
    private ArrayList<ExtLottery> mLogs = new ArrayList<>();
    /**
     * Starts empty each time; only the server fills it.
     */
    private ArrayList<UserAction> mActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_point);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) getWindow().findViewById(R.id.title_label)).setText("我的积分");
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        LotteryManager lotteryManager = LotteryManager.getInstance(this);
        ((TextView) findViewById(R.id.point_total)).setText(lotteryManager.getTotalLottery() + "");
        // With no stored log mLogs just stays empty.
        if (lotteryManager.getLotteries() != null) {
            mLogs.addAll(lotteryManager.getLotteries());
        }
        mAdapter = new PointLogAdapter(this, mLogs, mActions);
        ((ListView) findViewById(R.id.point_ListView)).setAdapter(mAdapter);

        // Both requests go out together; one generic query serves both, with T fixed by the class
        // passed in.
        query(NetworkUrl.QueryLotteryActions, UserAction.class, mActions);
        query(NetworkUrl.QueryUserLottery, ExtLottery.class, mLogs);
    }

    /**
     * Replaces the list with the server's data array and redraws the rows; the log is also stored
     * in LotteryManager.
     */
    private <T> void query(String url, final Class<T> type, final ArrayList<T> list) {
        final String token = UserManager.getInstance(this).getToken();
        CStringRequest request = new CStringRequest(this, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        JSONArray data = json.getJSONArray("data");
                        Gson gson = new Gson();
                        // Cleared only after the server reports success, so a refused or failed
                        // request keeps the old rows.
                        list.clear();
                        for (int i = 0; i < data.length(); i++) {
                            // Each element goes through its JSON text to Gson, which builds an
                            // instance of the given type.
                            list.add(gson.fromJson(data.getJSONObject(i).toString(), type));
                        }
                        // The reference comparison picks out the log request; the action list is
                        // never stored.
                        if (list == mLogs) {
                            // A new list is stored, so LotteryManager does not hold the list this
                            // screen keeps clearing and refilling.
                            LotteryManager.getInstance(PointActivity.this).setLotteries(new ArrayList<>(mLogs));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A malformed response is only logged and no redraw follows.
                    Log.i("zhishi lottery", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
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
                HashMap<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }
        };
        mQueue.add(request);
    }
}
