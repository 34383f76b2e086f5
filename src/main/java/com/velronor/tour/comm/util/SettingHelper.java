/*
 * Stores login and first-start settings under fixed keys in the app's default SharedPreferences,
 * passing AppContext.getInstance() to SettingUtil on every call. Each getter supplies the value
 * returned when nothing was saved: true for isFirstStart, 0 for expiresIn and null for strings.
 * Each key must be read with the same type it was written with, so expiresIn stays long and
 * login_type stays int.
 */
package com.velronor.tour.comm.util;

import com.velronor.tour.core.AppContext;

/**
 * 存取配置信息工具类
 */
public class SettingHelper {

    private static final String IS_FIRST_START = "isFirstStart";

    /**
     * The key names are public, so code that calls SettingUtil directly reaches the same entries;
     * it must use the same value types as the setters here.
     */
    public static final String ACCESSTOKEN = "accessToken";

    public static final String ACCESSSECRET = "accessSecret";

    public static final String EXPIRESIN = "expiresIn";

    public static final String LOGIN_TYPE = "login_type";

    public static final String USER_NAME = "userName";

    public static final String NICK_NAME = "nickName";

    public static final String PROFILE_IMAGE_URL = "profileImageUrl";

    public static final String USER_ID = "uid";

    public static final String PASSWORD = "password";

    private SettingHelper() {
    }

    /**
     * Returns true until setFirstStart(false) has been saved.
     */
    public static boolean isFirstStart() {
        return SettingUtil.getValue(AppContext.getInstance(), IS_FIRST_START, true);
    }

    public static void setFirstStart(boolean value) {
        SettingUtil.setValue(AppContext.getInstance(), IS_FIRST_START, value);
    }

    /**
     * Passing null removes the stored key, because SharedPreferences treats putString(key, null)
     * as remove, so getAccessToken then returns null.
     */
    public static void setAccessToken(String accessToken) {
        SettingUtil.setValue(AppContext.getInstance(), ACCESSTOKEN, accessToken);
    }

    public static void setAccessSecret(String accessSecret) {
        SettingUtil.setValue(AppContext.getInstance(), ACCESSSECRET, accessSecret);
    }

    /**
     * Stored as long; reading this key through the int or float overload throws ClassCastException
     * from SharedPreferences.
     */
    public static void setExpiresIn(long expiresIn) {
        SettingUtil.setValue(AppContext.getInstance(), EXPIRESIN, expiresIn);
    }

    public static long getExpiresIn() {
        return SettingUtil.getValue(AppContext.getInstance(), EXPIRESIN, 0L);
    }

    public static String getAccessSecret() {
        // The null default selects the String overload of SettingUtil.getValue, the only one whose
        // parameter can take null.
        return SettingUtil.getValue(AppContext.getInstance(), ACCESSSECRET, null);
    }

    public static String getAccessToken() {
        return SettingUtil.getValue(AppContext.getInstance(), ACCESSTOKEN, null);
    }

    public static void setNickName(String nickName) {
        SettingUtil.setValue(AppContext.getInstance(), NICK_NAME, nickName);
    }

    public static String getNickName() {
        return SettingUtil.getValue(AppContext.getInstance(), NICK_NAME, null);
    }

    public static void setUserName(String userName) {
        SettingUtil.setValue(AppContext.getInstance(), USER_NAME, userName);
    }

    public static String getUserName() {
        return SettingUtil.getValue(AppContext.getInstance(), USER_NAME, null);
    }

    public static void setProfileImageUrl(String profileImageUrl) {
        SettingUtil.setValue(AppContext.getInstance(), PROFILE_IMAGE_URL, profileImageUrl);
    }

    public static String getProfileImageUrl() {
        return SettingUtil.getValue(AppContext.getInstance(), PROFILE_IMAGE_URL, null);
    }

    public static String getUid() {
        return SettingUtil.getValue(AppContext.getInstance(), USER_ID, null);
    }

    public static void setUid(String uid) {
        SettingUtil.setValue(AppContext.getInstance(), USER_ID, uid);
    }

    /** login_type，未保存时为 -1 */
    public static int getLoginType() {
        return SettingUtil.getValue(AppContext.getInstance(), LOGIN_TYPE, -1);
    }

    public static void setLoginType(int loginType) {
        SettingUtil.setValue(AppContext.getInstance(), LOGIN_TYPE, loginType);
    }

    public static String getPassword() {
        return SettingUtil.getValue(AppContext.getInstance(), PASSWORD, null);
    }

    public static void setPassword(String password) {
        SettingUtil.setValue(AppContext.getInstance(), PASSWORD, password);
    }

}
