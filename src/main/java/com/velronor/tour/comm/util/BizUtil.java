/*
 * Maps an int content type to what a screen needs for it: the activity class to open, a label
 * string from Constant, and a pair of drawable ids for the background and the title bar. Each
 * method switches on the TYPE_ constants declared here. A new type needs a constant plus a case in
 * each switch, or it falls to the default branch, or to null for labels. The methods keep no
 * state; rootCategory is the only shared field, and this class never assigns it.
 */
package com.velronor.tour.comm.util;

import com.velronor.tour.R;
import com.velronor.tour.bean.Category;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.ui.PointInfoActivity;

import java.util.Map;

public class BizUtil {

    /**
     * Type codes 0 to 9 taken by the methods below. TYPE_ALL and TYPE_NEWS have no case of their
     * own in the class and background switches, so they take the default branches there.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_SCENIC = 1;
    public static final int TYPE_SHOPPING = 2;
    public static final int TYPE_HOTEL = 3;
    public static final int TYPE_RELAX = 4;
    public static final int TYPE_FOOD = 5;
    public static final int TYPE_CARRENTAL = 6;
    public static final int TYPE_LINE = 7;
    public static final int TYPE_STRAGERY = 8;
    public static final int TYPE_NEWS = 9;

    /**
     * Shared map of Category by String key that any caller can read or replace. It starts null
     * because nothing here assigns it.
     */
    public static Map<String, Category> rootCategory;

    /**
     * Every branch, including default, yields PointInfoActivity. Any type value, even one outside
     * 0 to 9, resolves to that class, and the result is never null.
     */
    public static Class<?> getDetailClassByType(int type) {
        Class<?> clazz = null;
        switch (type) {
            case TYPE_SCENIC:
                clazz = PointInfoActivity.class;
                break;
            case TYPE_SHOPPING:
                clazz = PointInfoActivity.class;
                break;
            case TYPE_HOTEL:
                clazz = PointInfoActivity.class;
                break;
            case TYPE_RELAX:
                clazz = PointInfoActivity.class;
                break;
            case TYPE_FOOD:
                clazz = PointInfoActivity.class;
                break;
            case TYPE_CARRENTAL:
                clazz = PointInfoActivity.class;
                break;
            case TYPE_LINE:
                clazz = PointInfoActivity.class;
                break;
            case TYPE_STRAGERY:
                clazz = PointInfoActivity.class;
                break;
            default:
                clazz = PointInfoActivity.class;
        }
        return clazz;
    }

    /**
     * Returns the Constant label for types 0 to 9. There is no default branch, so any other value,
     * such as -1 or 10, returns null and callers must handle that.
     */
    public static String getUmengMobLabelByType(int type) {
        String labelId = null;
        switch (type) {
            case TYPE_ALL:
                labelId = Constant.UE_LABEL_ALL;
                break;
            case TYPE_SCENIC:
                labelId = Constant.UE_LABEL_VIEW_SPOT;
                break;
            case TYPE_SHOPPING:
                labelId = Constant.UE_LABEL_SHOPING;
                break;
            case TYPE_HOTEL:
                labelId = Constant.UE_LABEL_HOTEL;
                break;
            case TYPE_RELAX:
                labelId = Constant.UE_LABEL_ENTERTAINMENT;
                break;
            case TYPE_FOOD:
                labelId = Constant.UE_LABEL_DELICACY;
                break;
            case TYPE_CARRENTAL:
                labelId = Constant.UE_LABEL_CAR_RENTAL;
                break;
            case TYPE_LINE:
                labelId = Constant.UE_LABEL_ROUTE;
                break;
            case TYPE_STRAGERY:
                labelId = Constant.UE_LABEL_TRAVEL_NOTES;
                break;
            case TYPE_NEWS:
                labelId = Constant.UE_LABEL_LATEST_NEWS;
                break;
        }
        return labelId;
    }

    /**
     * Returns a new two-element array on each call: index 0 is the page background and index 1 the
     * title bar, always from the same numbered pair. For example, TYPE_HOTEL (3) gives the _03
     * pair and TYPE_LINE (7) the _02 pair. TYPE_ALL, TYPE_NEWS or any unknown value take the _09
     * pair through default, the same as TYPE_CARRENTAL.
     */
    public static int[] getBgAndTitlebarBg(int type) {
        int resArr[] = { R.drawable.activity_bg_02, R.drawable.title_bar_bg_02 };
        switch (type) {
            case TYPE_SCENIC:
                resArr[0] = R.drawable.activity_bg_01;
                resArr[1] = R.drawable.title_bar_bg_01;
                break;
            case TYPE_SHOPPING:
                resArr[0] = R.drawable.activity_bg_05;
                resArr[1] = R.drawable.title_bar_bg_05;
                break;
            case TYPE_HOTEL:
                resArr[0] = R.drawable.activity_bg_03;
                resArr[1] = R.drawable.title_bar_bg_03;
                break;
            case TYPE_RELAX:
                resArr[0] = R.drawable.activity_bg_06;
                resArr[1] = R.drawable.title_bar_bg_06;
                break;
            case TYPE_FOOD:
                resArr[0] = R.drawable.activity_bg_04;
                resArr[1] = R.drawable.title_bar_bg_04;
                break;
            case TYPE_CARRENTAL:
                resArr[0] = R.drawable.activity_bg_09;
                resArr[1] = R.drawable.title_bar_bg_09;
                break;
            case TYPE_LINE:
                resArr[0] = R.drawable.activity_bg_02;
                resArr[1] = R.drawable.title_bar_bg_02;
                break;
            case TYPE_STRAGERY:
                resArr[0] = R.drawable.activity_bg_07;
                resArr[1] = R.drawable.title_bar_bg_07;
                break;
            default:
                resArr[0] = R.drawable.activity_bg_09;
                resArr[1] = R.drawable.title_bar_bg_09;
        }
        return resArr;
    }

}
