// Stand-in for the sharing SDK's UIHandler: hands a message to a callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static void sendMessage(Message msg, Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
