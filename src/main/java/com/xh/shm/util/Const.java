/*
 * Central holder for the server endpoint templates, the logged-in user's session state and shared
 * Gson instances. Each URL constant is the base host, which the shm.host system property can
 * override, plus a path whose %s and %d placeholders are filled with String.format, so the order
 * and types of the arguments must match the template. The user, token and LOGIN_STATE fields are
 * mutable statics that any caller may read or overwrite.
 */
package com.xh.shm.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xh.shm.javaBean.Users;

public class Const {

    // 服务器地址，可由系统属性 shm.host 指定
    public static final String HOST = System.getProperty("shm.host", "http://203.0.113.10:8080/shm/");

    // 以下是web服务器URL的常量
    public static final String LOGIN =HOST+"users/login?userName=%s&password=%s";
    /**
     * Templates with %d need integer arguments; String.format throws
     * IllegalFormatConversionException when given a string for them.
     */
    public static final String GET_PERSON_INFO =HOST+"users/getUser?userId=%d";
    public static final String MODIFY_PERSONAL_INFO =HOST+"users/mUserInf?userId=%d&signature=%s&academe=%s&profession=%s&qqnumber=%s&nickName=%s&isVisible=%d&phoneNumber=%s";
    public static final String MODIFY_PUBLIC_INFO =HOST+"users/mUserInfInw?userId=%d&signature=%s&qqnumber=%s";
    public static final String POST_CHANGE_USER_PORTRAIT_ICON =HOST+"users/upload";
    /**
     * This template takes userId through %s, so it accepts any argument and formats it with
     * toString.
     */
    public static final String GET_MY_QUESTION = HOST+"problems/getMine?userId=%s";
    public static final String PUT_NEW_QUESTION =HOST+"problems/putProblems?title=%s&content=%s&type=%d&userId=%d&givedPoints=%d&picId=%d";
    public static final String DELETE_PROBLEM = HOST+"problems/delete?problemId=%d";
    public static final String ANSWER_QUESTION = HOST+"solve/put?content=%s&problemId=%d&userId=%d";
    public static final String ACCEPT_ANSWER = HOST+"solve/adoptSolve?solveId=%d";

    public static final String VERSION_UPDATE = HOST+"version/getLatest";
    public static final String GET_ALL_NOTICE = HOST+"notice/getAll";
    public static final String GET_MY_ACTION = HOST+"notice/getMine?userId=%d";
    public static final String DELETE_NOTICE = HOST+"notice/delete?noticeId=%d";
    public static final String PUT_NEW_NOTICE = HOST+"notice/put?userId=%d&title=%s&content=%s&type=%d&number=%d";
    public static final String GET_MY_PUBLISHED_ACTION =HOST+"notice/getMyPutforward?userId=%d";
    public static final String GET_ACTION_MEMBER = HOST+"notice/getJoin?noticeId=%d";
    public static final String GET_MY_ANSWER = HOST+"solve/getMySolve?userId=%d";
    public static final String GET_ALL_QUESTION =HOST+"problems/getAll";
    public static final String GET_ANSWER =HOST+"solve/getSolveOfProblem?problemId=%d";
    public static final String UPDATE_PASSWORD = HOST+"users/mPassword";
    public static final String REFRESH_TOKEN = HOST + "users/getToken?userId=%d&type=1";
    public static final String COMMIT_FEEDBACK = HOST + "advice/put?userName=%s&advice=%s";
    public static final String JOIN_ACTION = HOST+"notice/join?userId=%d&noticeId=%d";

    /**
     * user starts null, while token starts as an empty string, so string operations on the token
     * need no null check.
     */
    public  static  Users user;
    public static  String token = "";

    /**
     * Flag values that say whether a notice accepts joining.
     */
    public static final int NOTICE_CANNOT_JOIN = 0;
    public static final int NOTICE_CAN_JOIN = 1;


    public static int LOGIN_STATE= 0;

    /**
     * Both instances use the same date pattern, so dates written by gson round-trip through
     * decodeGson.
     */
    public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    public static Gson decodeGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

}
