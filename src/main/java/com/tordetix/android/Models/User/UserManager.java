/*
 * Process-wide store for the signed-in user's session. The token, client id and user object are
 * kept in memory and mirrored to SharedPreferences, while the unread counts are held only in
 * memory. A first-use flag is stored under a key that switches to the current user's regId, so
 * each user keeps a separate flag. getInstance attaches the preferences that every persisted
 * getter and setter needs, and it recreates the static Tencent instance on each call.
 */
package com.tordetix.android.Models.User;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.tauth.Tencent;
import com.tordetix.android.Utils.Constants;

public class UserManager {
    public final static String userSp = "UserSp";
    public final static String kToken = "userToken";
    public final static String kclientId = "clientId";

    private static User user;

    private static final String saveConfig = "saveConfig";
    /**
     * Key for the first-use flag. It becomes the user's regId whenever a user is set or restored
     * from storage.
     */
    private String kFirstSp = "FirstSp";

    private String ClientId;
    private long unreadMessageCount;
    private long unreadCommentCount;


    private static volatile UserManager instance;


    /**
     * Same double-checked singleton as elsewhere, but the Tencent instance is rebuilt with the
     * passed context on every call, not once.
     */
    public static UserManager getInstance(Context context){
        if(instance == null) {
            synchronized (UserManager.class) {
                if(instance == null) {
                    instance = new UserManager();
                }
            }
        }
        Context appContext = context.getApplicationContext();
        if(instance.sharedPreferences == null)
            instance.sharedPreferences = Constants.getSharedPreferences(appContext);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        return instance;
    }


    public SharedPreferences sharedPreferences;
    private String token;
    public static Tencent mTencent;


    public void setToken(String token) {
        this.token = token;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(kToken, token);
        editor.commit();
    }

    public String getToken(){
        // A null or empty cached token counts as not loaded, so while no token is stored, each
        // call reads the preferences again.
        if(token == null || token.equals("")){
            token = sharedPreferences.getString(kToken,"");
            Log.i("zhishi token:",token);
            return token;
        }
        else
            return token;


    }

    public User getUser(){
        if(user != null)
            return user;
        else{
            String userStr = sharedPreferences.getString(userSp,"");
            Log.e("User", userStr);
            // An empty stored string means no user has been saved or the user was cleared by
            // setUser(null).
            if (userStr.length() > 0){
                Gson gson = new Gson();
                user = gson.fromJson(userStr, User.class);
                // Restoring a user also switches the first-use key, so userIsFirst reads that
                // user's own flag.
                kFirstSp = user.getRegId();
                return user;
            }
        }

        // Without a stored user, a fresh empty User is returned and not cached, so each call
        // yields a new object.
        return new User();
    }

    public void setTencent(Tencent tencent){
        this.mTencent = tencent;
    }
    public Tencent getTencent(){
        return mTencent;
    }



    public void setUser(User user){
        // user is static, so this value is seen by every caller regardless of which instance they
        // hold.
        this.user = user;
        if (user != null)
            kFirstSp = user.getRegId();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        if (user != null){
            editor.putString(userSp,gson.toJson(user));
            editor.commit();
        }
        else{
            // Clearing writes an empty string rather than removing the key, which getUser treats
            // as no user.
            editor.putString(userSp,"");
            editor.commit();
        }
    }

    public boolean isLogin(){
        // Logged in means only that a non-empty token is cached or stored.
        return !(getToken() == null || getToken().equals(""));
    }

    public void setClientId(String clientId) {
        ClientId = clientId;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(kclientId, this.ClientId);
        editor.commit();
    }

    public String getClientId() {
        // Returns the in-memory id when one is set, otherwise the stored one, or an empty string
        // if none is stored. The stored value is not cached back into the field.
        String cid = ClientId;
        if (cid == null)
            cid = sharedPreferences.getString(kclientId, "");
        return cid;
    }

    public long getUnreadCommentCount() {
        return unreadCommentCount;
    }

    public void setUnreadCommentCount(long unreadCommentCount) {
        this.unreadCommentCount = unreadCommentCount;
    }

    public long getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(long unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Defaults to true for a key never written. Before any setUser call or restore of a stored
     * user this reads the shared "FirstSp" key.
     */
    public boolean userIsFirst(){
        return sharedPreferences.getBoolean(kFirstSp, true);
    }

    public void setUserFirst(boolean isFirst){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the flag under the current key, so it applies to whichever user was last set or
        // restored.
        editor.putBoolean(kFirstSp, isFirst);
        editor.commit();
    }
}
