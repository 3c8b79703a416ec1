/*
 * Lists the hospitals the server returns and, on a tap, posts that hospital's id as the user's new
 * hospital. onCreate binds the list to mNames through the adapter and then starts queryHospitals.
 * The response fills mHospitals and mNames in step, so a row's position indexes both lists and the
 * click handler can turn a position back into a hospital id. saveHospital changes the cached user
 * in UserManager only after the server reports success. Both requests send the stored token as a
 * form field and report errors through errorHandler.
 */
package com.tordetix.android.Activity.Hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tordetix.android.Adapter.SelectHostpitaAdapter;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.Hospital.Hospital;
import com.tordetix.android.Models.User.User;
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
 * Hospital picker: the server's hospitals in one list, the user's current one marked. A tap saves
 * the choice to the profile (ModifyUserUrl) and to the cached user, then returns RESULT_OK.
 */
public class SelectHostpitalActivity extends Activity {

    /**
     * The Volley queue from VolleySingleton, taken once in onCreate and used by both requests.
     */
    private RequestQueue mQueue;
    /**
     * Parallel to mNames: entry i is the hospital whose name is at mNames index i, and the click
     * handler relies on this pairing.
     */
    private ArrayList<Hospital> mHospitals = new ArrayList<>();
    /**
     * The adapter is built on this very list, so rows appear when it grows and
     * notifyDataSetChanged runs.
     */
    private ArrayList<String> mNames = new ArrayList<>();
    private SelectHostpitaAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_select_hostpital);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) getWindow().findViewById(R.id.title_label)).setText("选择医院");
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        ListView listView = (ListView) findViewById(R.id.hospital_ListView);
        mAdapter = new SelectHostpitaAdapter(this, mNames);
        mAdapter.ObjType = 1;
        // -1 until the response finds the user's current hospital, which then sets the index of
        // its row.
        mAdapter.ActivePosition = -1;
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mHospitals because both lists are filled in the same loop
                // and in the same order.
                saveHospital(mHospitals.get(position).getId());
            }
        });
        // Runs after the adapter is set, so the response always has a list and an adapter to
        // update.
        queryHospitals();
    }

    private void queryHospitals() {
        // Read once and captured by getParams, so the request carries the token as it was when the
        // query started.
        final String token = UserManager.getInstance(this).getToken();
        CStringRequest request = new CStringRequest(this, Request.Method.POST, NetworkUrl.QueryHospitalURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getBoolean("success")) {
                        JSONArray data = object.getJSONArray("data");
                        // Null when the user has no hospital yet; then no row is marked and
                        // ActivePosition stays -1.
                        Long current = UserManager.getInstance(SelectHostpitalActivity.this).getUser().getHospitalId();
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            Hospital hospital = gson.fromJson(data.getJSONObject(i).toString(), Hospital.class);
                            // The Long is unboxed against the long id, so values are compared;
                            // e.g. current 7 and a hospital with id 7 at index 2 sets
                            // ActivePosition to 2.
                            if (current != null && current == hospital.getId()) {
                                mAdapter.ActivePosition = i;
                            }
                            mHospitals.add(hospital);
                            mNames.add(hospital.getName());
                        }
                        // One redraw after the whole array has been parsed.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The server refused, so its message is shown in a dialog and the list
                        // stays as it was.
                        new CheeseDialog.Builder(SelectHostpitalActivity.this).setMessage(object.getString("message")).create().show();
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

    private void saveHospital(final long hospitalId) {
        final String token = UserManager.getInstance(this).getToken();
        // The cached User object is edited in the response and stored back, so its other fields
        // keep their cached values.
        final User user = UserManager.getInstance(this).getUser();
        CStringRequest request = new CStringRequest(this, Request.Method.POST, NetworkUrl.ModifyUserUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getBoolean("success")) {
                        // The cache is changed before setResult and finish, so the caller sees the
                        // new hospital as soon as it gets RESULT_OK.
                        user.setHospitalId(hospitalId);
                        UserManager.getInstance(SelectHostpitalActivity.this).setUser(user);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        new CheeseDialog.Builder(SelectHostpitalActivity.this).setMessage(object.getString("message")).create().show();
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", token);
                // The profile to change is named by the user's regId, sent along with the token.
                params.put("id", user.getRegId());
                // Sent as decimal text; e.g. 12 becomes "12".
                params.put("hospitalId", hospitalId + "");
                return params;
            }
        };
        mQueue.add(request);
    }

    private void errorHandler(VolleyError volleyError) {
        // Only a lost connection gets a toast; any other error, a timeout for one, shows nothing
        // and leaves the screen unchanged.
        if (volleyError instanceof NoConnectionError) {
            Toast.makeText(this, "请检查网络链接", Toast.LENGTH_SHORT).show();
        }
    }
}
