/*
 * Shows a grid of share targets and returns the chosen one to the caller as the activity result
 * code. initView builds the grid from two resource arrays, icons and names, and passes empty
 * descriptions. A tap on an item sets the result and closes the screen, and every close uses the
 * custom exit animation.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velronor.tour.R;
import com.velronor.tour.ui.adapter.ShareMenuAdapter;

@SuppressLint("Recycle")
public class ShareMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	public static final int SNS_TYPE_WEIXIN = 1;
	public static final int SNS_TYPE_WEIXIN_TIMELINE = 2;
	public static final int SNS_TYPE_SINA_WEIBO = 3;
	public static final int SNS_TYPE_TENCENT_WEIBO = 4;

	private GridView gv_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharemenu);
		initView();
	}
	
	private void initView(){
		gv_menu = (GridView) findViewById(R.id.gv_menu);
		// Each icon is read out of the TypedArray, which is then recycled.
		TypedArray sns_icons = getResources().obtainTypedArray(R.array.share_menu_icon);
		Drawable[] iconArr = new Drawable[sns_icons.length()];
		for(int i=sns_icons.length()-1;i>=0;i--){
			iconArr[i] = sns_icons.getDrawable(i);
		}
		sns_icons.recycle();
		ShareMenuAdapter adapter = new ShareMenuAdapter(this, gv_menu, getResources().getStringArray(R.array.share_menu_name), new String[10], iconArr);
		gv_menu.setAdapter(adapter);
		gv_menu.setOnItemClickListener(this);
	}
	
	/**
	 * Both the backdrop and the cancel button only close the screen, which leaves the default
	 * RESULT_CANCELED result.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_layout_box:
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adding one keeps the first item from returning 0, which equals RESULT_CANCELED. The
		// first item returns 1, the value of SNS_TYPE_WEIXIN.
		setResult(position+1);
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_out, R.anim.activity_down);
	}
}
