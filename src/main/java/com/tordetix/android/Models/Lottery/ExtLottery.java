package com.tordetix.android.Models.Lottery;

/**
 * One entry of the user's lottery log: the action done and the score it earned.
 */
public class ExtLottery {
    long actionId;

    long score;

    public long getActionId() {
        return actionId;
    }

    public long getScore() {
        return score;
    }
}
