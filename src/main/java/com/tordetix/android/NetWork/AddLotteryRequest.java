/*
 * Reports one of three rewarded actions to the lottery endpoint as a POST form holding the token
 * and the action id. Each public method only chooses an action id and passes it to addLottery.
 * addLottery builds the request and queues it on the shared Volley queue; the answer or the error
 * is only logged.
 */
package com.tordetix.android.NetWork;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a rewarded action; the server logs it and adds its reward to the user's total.
 */
public class AddLotteryRequest {
    /**
     * Action ids as the server receives them; they are sent as decimal text, so ACTION_EXAM_FINISH
     * goes out as "3".
     */
    private static final long ACTION_LOGIN = 1;
    private static final long ACTION_INFO_FINISH = 2;
    private static final long ACTION_EXAM_FINISH = 3;

    private Context mContext;

    public AddLotteryRequest(Context context) {
        mContext = context;
    }

    public void addLoginLottery(String token) {
        addLottery(token, ACTION_LOGIN);
    }

    public void addInfoFinishLottery(String token) {
        addLottery(token, ACTION_INFO_FINISH);
    }

    public void addExamFinishLottery(String token) {
        addLottery(token, ACTION_EXAM_FINISH);
    }

    private void addLottery(final String token, final long actionId) {
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, NetworkUrl.AddLotteryURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The answer is only logged, so a failed award is never retried or shown
                        // to the user.
                        Log.i("zhishi lottery", s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("zhishi lottery", "error");
                    }
                }) {
            // Volley calls getParams when it builds the body, after addLottery has returned, so
            // the captured token and actionId must be final.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("actionId", actionId + "");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).getRequestQueue().add(request);
    }
}
