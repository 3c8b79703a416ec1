package com.tordetix.android.Models.Lottery;

/**
 * A rewarded action the server knows (daily login, finished profile, ...), with the points it
 * gives each time.
 */
public class UserAction {
    Long id;

    String name;

    long reward;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getReward() {
        return reward;
    }
}
