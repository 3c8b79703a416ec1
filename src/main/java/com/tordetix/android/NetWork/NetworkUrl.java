package com.tordetix.android.NetWork;

/**
 * The server's addresses. HOST comes from the system property "tordetix.host" and defaults to
 * this machine.
 */
public class NetworkUrl {
    public static final String HOST = System.getProperty("tordetix.host", "http://localhost:8080");

    public static final String LoginURL = HOST + "/zsmm/user/login";
    public static final String LoginWithToken = HOST + "/zsmm/user/loginWithToken";
    public static final String ModifyUserUrl = HOST + "/zsmm/user/modify";

    public static final String AddLotteryURL = HOST + "/zsmm/lottery/add";
    public static final String QueryTotalLottery = HOST + "/zsmm/lottery/total";
}
