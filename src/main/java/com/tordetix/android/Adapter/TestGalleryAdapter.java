/*
 * Pages through a list of quiz questions, one page per question: instantiateItem inflates a page,
 * titles it with its one-based number and builds one radio button per option from the question's
 * JSON options object. When the user checks a button, the group listener maps it back to its
 * option key by child order and reports through OnSelectListener whether the question's answer
 * string contains that key. destroyItem does nothing, so pages added to the container stay there.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordetix.android.Models.questions.Question;
import com.tordetix.android.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestGalleryAdapter extends PagerAdapter {
    private List<Question> mQuestions;
    private Context mContext;


    public OnSelectListener onSelectListener;

    public TestGalleryAdapter(Context context, List<Question> questions,OnSelectListener listener) {
        mQuestions = questions;
        mContext = context;
        this.onSelectListener = listener;
    }

    /**
     * Only swaps the list reference; pages already built keep their old question, as nothing here
     * notifies the pager.
     */
    public void setmQuestions(List<Question> mQuestions) {
        this.mQuestions = mQuestions;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated view returned by instantiateItem, so a view matches
        // only itself.
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give a count of 0.
        return mQuestions != null && mQuestions.size() > 0 ? mQuestions.size(): 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_test_question_adapter, null);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.test_Answer_Group);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Density is the horizontal dpi over the 160-dpi baseline; at an xdpi of 320 it is 2, so
        // the 12-unit left padding becomes 24 pixels and the 17-unit bottom margin 34.
        float density = dm.xdpi / 160;

        final Question question = mQuestions.get(position);
        final String answer = question.getAnswers();
        try {
            Log.i("zhishi question", "instantiate");
            TextView tv = (TextView) view.findViewById(R.id.test_title);
            tv.setText((position + 1) + ". " + question.getTitle());

            // Options is a JSON object from key to option text; buttons are added in the key order
            // from names(), and the checked-change handler reuses that same keys array to map a
            // button back to its key.
            final JSONObject object = new JSONObject(question.getOptions());
            final JSONArray keys = object.names();

            Log.i("zhishi test", object.toString());
            for (int i = 0; i < keys.length(); i ++ ) {
                String key = keys.getString(i);
                String option = object.getString(key);
                RadioButton rb = new RadioButton(mContext);
                rb.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.test_radio_button));
                rb.setText(option);
                rb.setPadding(Math.round(density * 12), 0, 0, 0);
                rb.setTextSize(17);
                rb.setTextColor(Color.parseColor("#232323"));

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 35, Math.round(density * 17));
                group.addView(rb, params);
            }

            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (onSelectListener != null) {

                        try {
                            // the n-th button belongs to the n-th option key
                            for (int n=0; n<radioGroup.getChildCount(); n++) {
                                // With keys A, B, C and the second button checked, n is 1 and key
                                // is B; the match is a substring test, so with answer "AB"
                                // onSelectTrue(position, 1) is reported, while checking C reports
                                // onSelectFalse(position, 2).
                                if (checkedId == radioGroup.getChildAt(n).getId()) {
                                    String key = keys.getString(n);

                                    Log.i("zhishi test", key + ", " + answer);
                                    if (answer.contains(key)) {

                                        onSelectListener.onSelectTrue(position, n);
                                    } else {

                                        onSelectListener.onSelectFalse(position, n);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("zhishi error ", e.getLocalizedMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A malformed options string or a failing lookup stops the build here; the page is
            // still added with whatever title and buttons were made before the failure.
            Log.i("zhishi test", e.getLocalizedMessage());
        }

        container.addView(view);
        return view;
    }

    /**
     * Callback for a checked option: position is the question's page index and result the option's
     * index in key order; the True variant fires when the answer string contains that option's
     * key.
     */
    public interface OnSelectListener {
        public void onSelectTrue(int position, int result);
        public void onSelectFalse(int position, int result);
    }
}
