/*
 * Shows the feature and content text of a PointInfo passed serialized under EXTRA_INFO, with the
 * background and title bar chosen from its type. Each text is hidden together with its label when
 * it is empty, so only filled sections appear.
 */
package com.velronor.tour.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.comm.util.BizUtil;

/**
 * 景点详情界面
 */
public class PointDetailActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String EXTRA_INFO = "info";
	
	private TextView tv_lab_keyword;
	private TextView tv_lab_content;
	private TextView tv_feature;
	private TextView tv_content;
	
	private PointInfo info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// initView must run first, because it reads info from the intent and finds the views that
		// initData fills.
		initView();
		initData();
	}
	
	private void initData() {
		//设置值
		tv_feature.setText(info.feature);
		tv_content.setText(info.content);
		
		//若为空
		if(TextUtils.isEmpty(info.feature)){
			tv_feature.setVisibility(View.GONE);
			tv_lab_keyword.setVisibility(View.GONE);
		}
		
		//若为空
		if(TextUtils.isEmpty(info.content)){
			tv_content.setVisibility(View.GONE);
			tv_lab_content.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		// The extra is required; without it info is null and the next line throws.
		info = (PointInfo) getIntent().getSerializableExtra(EXTRA_INFO);
		int[] resArr = BizUtil.getBgAndTitlebarBg(info.type);
		setBgResource(resArr[0], resArr[1]);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.detail_title);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		
		tv_feature = (TextView) findViewById(R.id.tv_feature);
		tv_content = (TextView) findViewById(R.id.tv_content);
		
		tv_lab_keyword = (TextView) findViewById(R.id.tv_lab_keyword);
		tv_lab_content = (TextView) findViewById(R.id.tv_lab_content);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
