/*
 * Builds the server endpoint addresses by appending fixed paths to a base address. The base comes
 * from the "express.web" system property when the class first loads, otherwise from a built-in
 * default.
 */
package com.jalvator.express.util;

public class URL {

    /**
     * Set the property before this class is first used; later changes to the property or to this
     * field do not affect the endpoint strings below.
     */
    public static String web = System.getProperty("express.web", "https://service.example");

    /**
     * Each endpoint is concatenated once during class initialisation, in declaration order after
     * web, so each holds whatever base web had then.
     */
    public static String RIG = web + "/vip/customer/rigVerifyMsg";

    public static String LOGIN_PWD = web + "/vip/customer/loginPwd";

    public static String SEND_MSG = web + "/vip/customer/sendMsg";

    public static String VERIFY_MSG = web + "/vip/customer/verifyMsg";

    public static String ADD_ADMIN = web + "/vip/customer/addAdmin";

    public static String ADD_CAR_USER = web + "/vip/customer/addCarUser";

    public static String ADD_CAR_RECORD = web + "/vip/customer/addCarRecord";

    public static String FEEDBACK = web + "/vip/api/feedback";

    public static String GET_CAR_LIST = web + "/vip/customer/getCarList";

    public static String GET_ADMIN_LIST = web + "/vip/customer/getAdminList";

    public static String TRAVEL_RECORD_LIST = web + "/vip/customer/getTravelRecord";

    public static String GET_CAR_RECORD_BY_ID = web + "/vip/customer/getCarRecordById";

    public static String GET_CAR_USER_BY_ID = web + "/vip/customer/getCarUserById";

    public static String GET_ADMIN_BY_ID = web + "/vip/customer/getAdminById";

    public static String CANCEL_USER = web + "/vip/customer/cancelUser";

    public static String GET_ADMIN_BY_USER_ID = web + "/vip/customer/getAdminByUserId";

    public static String DELETE_ADMIN_BY_ID = web + "/vip/customer/deleteAdminById";

    public static String DELETE_CAR_BY_ID = web + "/vip/customer/deleteCarById";

    public static String RESET_PWD = web + "/vip/customer/resetPwd";

    public static String WECHAT_LOGIN = web + "/vip/api/wechat/login";

    public static String GET_PRICE_LIST = web + "/vip/api/price/rename";

    public static String CREATE_ORDER = web + "/vip/api/pay/createOrder";

    public static String CLOSE_USER = web + "/vip/user/closeAccount";

    /**
     * Like the others, this field is not final and can be reassigned at runtime without changing
     * web.
     */
    public static String STS = web + "/vip/sts/getTempKeys";
}
