/*
 * Process-wide holder for lottery state. It keeps a list of ExtLottery items cached in memory and
 * persisted as a JSON array in SharedPreferences, along with an in-memory total and a changed
 * flag. getInstance must run before getLotteries or setLotteries, because it attaches the
 * preferences those methods read and write. getLotteries loads from storage lazily on first use,
 * and setLotteries replaces both the cache and the stored copy. The total and the flag live only
 * in memory and reset when the process restarts.
 */
package com.tordetix.android.Models.Lottery;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tordetix.android.Utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;

public class LotteryManager {
    private static volatile LotteryManager instance;
    public SharedPreferences sharedPreferences;
    private static String kLotterySP = "kLotterySP";
    private long totalLottery = 0;
    private ArrayList<ExtLottery> lotteries;

    private boolean lotteryChanged = false;

    /**
     * Double-checked lazy creation, where the volatile field makes the constructed instance
     * visible to other threads. The preferences are attached once, from the application context,
     * so no Activity context is held by the singleton.
     */
    public static LotteryManager getInstance(Context context) {
        if(instance == null) {
            synchronized (LotteryManager.class) {
                if(instance == null) {
                    instance = new LotteryManager();
                }
            }
        }
        Context appContext = context.getApplicationContext();
        if(instance.sharedPreferences == null)
            instance.sharedPreferences = Constants.getSharedPreferences(appContext);
        return instance;
    }

    public ArrayList<ExtLottery> getLotteries() {
        if(lotteries != null)
            return lotteries;
        else {
            // A missing or empty stored value falls through and returns null, not an empty list.
            String lotteryStr = sharedPreferences.getString(kLotterySP, "");
            if (lotteryStr.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(lotteryStr);
                    Gson gson = new Gson();
                    ExtLottery lottery;
                    lotteries = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is turned back into a string and parsed separately by
                        // Gson into an ExtLottery.
                        lottery = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExtLottery.class);
                        lotteries.add(lottery);
                    }
                    return lotteries;
                } catch (Exception e) {
                    // One malformed element discards the whole partial list, so the method returns
                    // null and the next call tries to parse the stored text again.
                    lotteries = null;
                }

            }
        }
        return null;
    }

    public void setLotteries(ArrayList<ExtLottery> lotteries) {
        this.lotteries = lotteries;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null list is written as the text null, which getLotteries later fails to parse as an
        // array and so reports as null.
        editor.putString(kLotterySP, new Gson().toJson(lotteries));
        // commit writes synchronously, so the stored copy is updated before this method returns.
        editor.commit();
    }

    public long getTotalLottery() {
        return totalLottery;
    }

    public void setTotalLottery(long totalLottery) {
        this.totalLottery = totalLottery;
    }

    public boolean isLotteryChanged() {
        return lotteryChanged;
    }

    public void setLotteryChanged(boolean lotteryChanged) {
        this.lotteryChanged = lotteryChanged;
    }
}
