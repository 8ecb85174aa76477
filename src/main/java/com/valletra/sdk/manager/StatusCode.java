/*
 * Integer status codes grouped by range: small negatives for parameter, registration and buddy
 * states, 1000xx for SIP connection and 2000xx for login. The values are not unique: -1 is both
 * PARAMS_IS_ERROR and BUDDY_STATUS_UNKNOW, so a code can only be read within its group.
 */
package com.valletra.sdk.manager;

/**
 * 状态码
 */
public class StatusCode {

    //----------------------------参数错误------------------------------
    public static final int PARAMS_IS_ERROR = -1;

    public static final int NO_REGISTATION = -2;

    public static final int BUDDY_STATUS_UNKNOW = -1; //账户不存在

    public static final int BUDDY_STATUS_ONLINE = 0;  //账户已注册

    public static final int BUDDY_STATUS_OFFLINE = 1; //账户未注册

    //----------------------------连接sip相关状态码------------------------------
    public static final int CONNECT_CONNECTING = 100001;
    public static final int CONNECT_SUCCESS = 100002;
    public static final int CONNECT_FAIL = 100003;
    public static final int CONNECT_ERROR_TOKEN = 100004;



    //----------------------------登陆相关状态码------------------------------
    public static final int LOGIN_PARAM = 200001;
    public static final int LOGIN_ERROR = 200002;
    public static final int LOGIN_SUCCESS = 200003;
    public static final int LOGIN_LOGINING = 200004;
    public static final int LOGIN_FAIL = 200005;
    public static final int LOGIN_NO_LOGIN = 200006;


}
