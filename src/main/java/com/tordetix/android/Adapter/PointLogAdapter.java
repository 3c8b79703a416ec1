/*
 * Lists user actions with a one-based row number, each action's nominal reward and the total score
 * earned from it in a separate lottery log list. getView reuses convertView, takes the action at
 * that position and sums the scores of every log whose action id equals that action's id. The row
 * count comes from the action list only; the logs just feed the totals.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordetix.android.Models.Lottery.ExtLottery;
import com.tordetix.android.Models.Lottery.UserAction;
import com.tordetix.android.R;

import java.util.ArrayList;

public class PointLogAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ExtLottery> mLogs;
    private ArrayList<UserAction> mActions;

    public PointLogAdapter(Context context, ArrayList<ExtLottery> logs, ArrayList<UserAction> actions) {
        mContext = context;
        mLogs = logs;
        mActions = actions;
    }

    @Override
    public int getCount() {
        return mActions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the action; callers read the action from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_point_log_adapter, null);
        }
        UserAction action = mActions.get(position);
        final TextView number = (TextView) convertView.findViewById(R.id.item_Number);
        // Row numbers start at 1: position 0 shows "1".
        number.setText(position + 1 + "");

        final TextView lotteryView = (TextView) convertView.findViewById(R.id.lottery_name);
        lotteryView.setText(action.getName());

        final TextView scoreView = (TextView) convertView.findViewById(R.id.lottery_score);
        long score = 0;

        long reward = action.getReward();
        // Reward text: 5 gives "+5", -3 gives "-3", and 0 gives the literal "+n".
        if (reward > 0) {
            scoreView.setText("+" + reward);
        } else if (reward == 0) {
            scoreView.setText("+n");
        } else {
            scoreView.setText("-" + (-reward));
        }
        // Each bind scans all logs for this action; e.g. logs scoring 10 and -4 total 6 and show
        // "+6", a negative total shows its magnitude after "-", and a total of 0 leaves the view
        // empty.
        for (int i = 0; i < mLogs.size(); i++) {
            ExtLottery lottery = mLogs.get(i);
            if (lottery.getActionId() == action.getId().longValue()) {
                score += lottery.getScore();
            }
        }
        final TextView rewardView = (TextView) convertView.findViewById(R.id.lottery_reward);
        if (score > 0) {
            rewardView.setText("+" + score);
        } else if (score == 0) {
            rewardView.setText("");
        } else {
            rewardView.setText("-" + (-score));
        }
        return convertView;
    }
}
