/*
 * Shows the timetable for the user's hospital: a header with its name, image and level, and a list
 * of its lessons. onCreate takes the token and hospital id from UserManager, binds the adapter to
 * mResults, then calls GetHospitalDetail. That method posts the token and hospital id, and on
 * success fills the header and refills mResults in place before telling the adapter to redraw.
 * Tapping the header opens SelectHostpitalActivity; on RESULT_OK the id is read again from the
 * stored user and the details are fetched again. Every failure is reported with a Toast.
 */
package com.tordetix.android.Activity.Hospital;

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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tordetix.android.Adapter.HostpitalCourseListAdapter;
import com.tordetix.android.CustomView.ZrcListView.ZrcAbsListView;
import com.tordetix.android.Models.Hospital.ExtHospital;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HospitalCourseListActivity extends Activity {

    public static final String kIntent_HosId = "kIntent_HosId";

    private String token;
    private long mHosId;

    private Context mContext;
    private RequestQueue mQueue;
    /**
     * This same list instance is handed to the adapter in initUI; GetHospitalDetail refills it
     * with clear and addAll and then calls notifyDataSetChanged.
     */
    private ArrayList<ExtLesson> mResults = new ArrayList<ExtLesson>();

    private TextView TVHospitalName, TVHospitalLevel;
    private ImageView IVHospitalImage;
    private ZrcAbsListView mListView;

    private HostpitalCourseListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_hostpital_courselist);


        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tv = (TextView) getWindow().findViewById(R.id.title_label);
        tv.setText("课程表");

        mContext = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        token = UserManager.getInstance(this).getToken();
        // Needs a logged-in user, since getUser() is dereferenced directly; the hospital id comes
        // from the stored user, not from an intent extra.
        mHosId = UserManager.getInstance(this).getUser().getHospitalId();

        // Views and adapter are set up before the request, so they exist by the time the response
        // arrives.
        initUI();

        GetHospitalDetail();
    }


    private void initUI() {

        TVHospitalName = (TextView) findViewById(R.id.TVHospitalName);
        IVHospitalImage = (ImageView) findViewById(R.id.IVHospitalImage);
        TVHospitalLevel = (TextView) findViewById(R.id.hospital_level);

        mListView = (ZrcAbsListView) findViewById(R.id.courselist_ZrcListView);
        mAdapter = new HostpitalCourseListAdapter(this, mResults);
        mListView.setAdapter(mAdapter);


        findViewById(R.id.RL_ClickSelectHostpital).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HospitalCourseListActivity.this, SelectHostpitalActivity.class);
                intent.putExtra("kIntent_FromHos", true);
                // Request code 987 is the one onActivityResult checks for.
                startActivityForResult(intent, 987);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 987 && resultCode == RESULT_OK) {

            // The new id is read back from UserManager, not from the returned Intent, so it only
            // changes if the stored user was updated before this screen resumed.
            mHosId = UserManager.getInstance(mContext).getUser().getHospitalId();
            GetHospitalDetail();
        }

    }

    private void GetHospitalDetail() {

        String url = NetworkUrl.GetHospitalDetail;
        Log.i("zhishi hospital", url);
        CStringRequest request = new CStringRequest(mContext, CStringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (success) {

                        // The list is cleared only on success, so a failed or rejected request
                        // keeps the lessons already shown.
                        mResults.clear();
                        Log.i("zhishi hos", object.toString());
                        Gson gson = new Gson();
                        JSONObject data = object.getJSONObject("data");
                        ExtHospital ExtHospitalObj = gson.fromJson(data.toString(), ExtHospital.class);

                        TVHospitalName.setText(ExtHospitalObj.getName());
                        // With no image URL the ImageView is left as it is, so after switching
                        // hospitals the previous image can stay on screen.
                        if (ExtHospitalObj.getImg() != null && !ExtHospitalObj.getImg().isEmpty()) {
                            Picasso.with(HospitalCourseListActivity.this)
                                    .load(ExtHospitalObj.getImg())
                                    .into(IVHospitalImage);
                        }
                        TVHospitalLevel.setText(ExtHospitalObj.getHosLevel());

                        // A null lesson list leaves mResults empty, because it was cleared above.
                        if (ExtHospitalObj.getExtLessonList() != null) {
                            Log.i("zhishi hos", "has lesson " + ExtHospitalObj.getExtLessonList().size());

                            mResults.addAll(ExtHospitalObj.getExtLessonList());
                        }
                        mAdapter.notifyDataSetChanged();

                    } else {
                        String message = object.getString("message");
                        Toast.makeText(HospitalCourseListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // These are separate ifs; the response-body branch runs only for errors that are
                // not TimeoutError.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(HospitalCourseListActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
                }
                if (error instanceof TimeoutError) {
                    Toast.makeText(HospitalCourseListActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                } else if (error.networkResponse != null) {
                    String responseBody = new String(error.networkResponse.data);
                    // A toast appears only when the error body is JSON with a "message" key;
                    // otherwise the catch leaves the screen silent.
                    try {
                        JSONObject errorBody = new JSONObject(responseBody);
                        Toast.makeText(HospitalCourseListActivity.this, errorBody.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                // mHosId is read when Volley builds the body, so a re-fetch after choosing another
                // hospital sends the new id.
                map.put("hospitalId", mHosId + "");
                Log.i("zhishi hospital", map.toString());
                return map;
            }
        };
        mQueue.add(request);

    }


}
