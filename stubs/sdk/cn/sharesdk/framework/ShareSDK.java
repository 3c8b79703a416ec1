// Stand-in for the sharing SDK's entry point: hands out platforms that share with no network.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform();
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform();
    }
}
