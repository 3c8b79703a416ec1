package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in for the Tencent open SDK's Tencent: a plain handle that talks to no Tencent service.
 */
public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
