/*
 * Hides the title bar of the ShareSDK authorization page once the base class has created it.
 */
package com.velronor.tour.ui.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAuthorizeAdapter extends AuthorizeAdapter {

    @SuppressLint("ShowToast")
    @Override
    public void onCreate() {
        super.onCreate();
        getTitleLayout().setVisibility(View.GONE);

    }
}
