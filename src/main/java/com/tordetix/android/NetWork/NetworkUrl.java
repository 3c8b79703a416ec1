/*
 * Builds each endpoint URL once, when the class is first initialised, by putting HOST in front of
 * a path under /zsmm. HOST is not a compile-time constant, so the first read of any of these
 * fields runs that initialisation. The tordetix.host property therefore has to be set before that
 * first read, and a later change to it is never seen. This is why tests call Backend.server()
 * first.
 */
package com.tordetix.android.NetWork;

/**
 * The server's addresses. HOST comes from the system property "tordetix.host" and defaults to
 * this machine.
 */
public class NetworkUrl {
    public static final String HOST = System.getProperty("tordetix.host", "http://localhost:8080");

    /**
     * Login takes a phone and a password and answers with a token; modify takes that token plus
     * profile fields (name, value) and answers with the user.
     */
    public static final String LoginURL = HOST + "/zsmm/user/login";
    public static final String LoginWithToken = HOST + "/zsmm/user/loginWithToken";
    public static final String ModifyUserUrl = HOST + "/zsmm/user/modify";

    /**
     * Takes token and actionId, as AddLotteryRequest posts them.
     */
    public static final String AddLotteryURL = HOST + "/zsmm/lottery/add";
    public static final String QueryTotalLottery = HOST + "/zsmm/lottery/total";

    public static final String LessonDetailURL = HOST + "/zsmm/lesson/detail";
    public static final String LessonQueryURL = HOST + "/zsmm/lesson/query";
    public static final String AddLessonWatchCount = HOST + "/zsmm/lesson/addWatchCount";
    public static final String MarqueeUrl = HOST + "/zsmm/lesson/marquee";
    public static final String QueryLessonInHospitalURL = HOST + "/zsmm/lesson/queryInHospital";
    public static final String ModifyExamScore = HOST + "/zsmm/lesson/modifyExamScore";
    public static final String QueryTagsURL = HOST + "/zsmm/tag/query";

    public static final String GetHospitalDetail = HOST + "/zsmm/hospital/detail";
    public static final String QueryHospitalURL = HOST + "/zsmm/hospital/query";

    public static final String QueryCommentsForLessonURL = HOST + "/zsmm/comment/queryForLesson";
    public static final String QueryCommentsForMe = HOST + "/zsmm/comment/queryForMe";
    public static final String AddCommentURL = HOST + "/zsmm/comment/add";
    public static final String DeleteCommentUrl = HOST + "/zsmm/comment/delete";
    public static final String SetCommentsRead = HOST + "/zsmm/comment/setRead";
    public static final String AddAccusationURL = HOST + "/zsmm/accusation/add";
    public static final String AddSuggestion = HOST + "/zsmm/suggestion/add";

    public static final String CheckFavorURL = HOST + "/zsmm/favor/check";
    public static final String AddFavorURl = HOST + "/zsmm/favor/add";
    public static final String CancelFavorURl = HOST + "/zsmm/favor/cancel";
    public static final String QueryFavorURL = HOST + "/zsmm/favor/query";

    /**
     * Add takes token, lessonId, expertId, content and url; follow also takes fromUser, which
     * tells the user's message from the expert's. Detail takes token, lessonId, pageSize and
     * startIndex and answers with data.cdList, newest first.
     */
    public static final String AddConsulation = HOST + "/zsmm/consulation/add";
    public static final String FollowConsulation = HOST + "/zsmm/consulation/follow";
    public static final String QueryConsulationDetail = HOST + "/zsmm/consulation/detail";
    public static final String QueryAllConsulations = HOST + "/zsmm/consulation/queryAll";

    public static final String QueryMessageCount = HOST + "/zsmm/message/count";
    public static final String QuerySysMessage = HOST + "/zsmm/message/querySys";
    public static final String SetSysMessageRead = HOST + "/zsmm/message/setSysRead";

    public static final String UploadImgURL = HOST + "/zsmm/file/uploadImg";

    public static final String QueryLotteryActions = HOST + "/zsmm/lottery/actions";
    public static final String QueryUserLottery = HOST + "/zsmm/lottery/query";
}
