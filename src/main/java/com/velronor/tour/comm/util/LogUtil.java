package com.velronor.tour.comm.util;

/**
 * 日誌工具类
 */
public class LogUtil {

    /** 默认日志tag */
    private static final String DEFAULT_TAG = "travel";

    /** vervose級別 */
    public static final int LOG_LEVEL_VERBOSE = 1;

    /** debug級別 */
    public static final int LOG_LEVEL_DEBUG = LOG_LEVEL_VERBOSE + 1;

    /** info級別 */
    public static final int LOG_LEVEL_INFO = LOG_LEVEL_DEBUG + 1;

    /** warn級別 */
    public static final int LOG_LEVEL_WARN = LOG_LEVEL_INFO + 1;

    /** error級別 */
    public static final int LOG_LEVEL_ERROR = LOG_LEVEL_WARN + 1;

    /**
     * vervose級別的日誌，默認tag：travel
     * 
     * @param obj
     */
    public static void v(Object obj) {
        if (obj != null) {
            v(obj.toString());
        }
    }

    /**
     * vervose日誌，默認tag：travel
     * 
     * @param formate
     */
    public static void v(String formate) {
        v(DEFAULT_TAG, formate);
    }

    /**
     * vervose日誌
     * 
     * @param tag
     * @param formate
     */
    public static void v(String tag, String formate) {
    }

    /**
     * debug级别的日志，默认TAG:travel
     * 
     * @param obj
     */
    public static void d(Object obj) {
        if (obj != null) {
            d(obj.toString());
        }
    }

    /**
     * debug日志，默认TAG:travel
     * 
     * @param formate
     */
    public static void d(String formate) {
        d(DEFAULT_TAG, formate);
    }

    /**
     * debug日志
     * 
     * @param tag
     * @param formate
     */
    public static void d(String tag, String formate) {
    }

    /**
     * info级别的日志，默认tag：travel
     * 
     * @param obj
     */
    public static void i(Object obj) {
        if (obj != null) {
            i(obj.toString());
        }
    }

    /**
     * info日志，默认tag：travel
     * 
     * @param formate
     */
    public static void i(String formate) {
        i(DEFAULT_TAG, formate);
    }

    /**
     * info日志
     * 
     * @param tag
     * @param formate
     */
    public static void i(String tag, String formate) {
    }

    /**
     * warn级别的日志，默认tag：travel
     * 
     * @param obj
     */
    public static void w(Object obj) {
        if (obj != null) {
            w(obj.toString());
        }
    }

    /**
     * warn日志，默认tag：travel
     * 
     * @param formate
     */
    public static void w(String formate) {
        w(DEFAULT_TAG, formate);
    }

    /**
     * warn日志
     * 
     * @param tag
     * @param formate
     */
    public static void w(String tag, String formate) {
    }

    /**
     * error级別的日誌，默認tag：travel
     * 
     * @param obj
     */
    public static void e(Object obj) {
        if (obj != null) {
            e(obj.toString());
        }
    }

    /**
     * error日誌，默認tag：travel
     * 
     * @param formate
     */
    public static void e(String formate) {
        e(DEFAULT_TAG, formate);
    }

    /**
     * error日誌
     * 
     * @param tag
     * @param formate
     */
    public static void e(String tag, String formate) {
    }

}
