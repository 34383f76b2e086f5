/*
 * Shows a set of tool buttons, each mapped to a page index 0–8 of ToolsDetailActivity. A click
 * records an analytics event labelled with that tool and opens the detail screen at that page.
 * Both side buttons of the title bar are hidden.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velronor.tour.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ToolsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools);

		initView();
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_10, R.drawable.title_bar_bg_10);
		findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_tools);
	}

	public void onClick(View v) {
		// An unmatched id falls through with position 0 and a null label, so it still logs the
		// event and opens page 0.
		int position = 0;
		String label = null;
		switch (v.getId()) {
		// Positions follow the page order of ToolsDetailActivity's pager, not the button order;
		// for example, tools_tel opens page 2.
		case R.id.tools_tel:
			position = 2;
			label = "service_call";
			break;

		case R.id.tools_traffic:
			position = 1;
			label = "transportation";
			break;

		case R.id.tools_service_center:
			position = 0;
			label = "travel_server";
			break;

		case R.id.tools_city:
			position = 3;
			label = "meet_haizhu";
			break;

		case R.id.tools_special_activity:
			position = 4;
			label = "festivite";
			break;

		case R.id.tools_culture_surrounding:
			position = 5;
			label = "culture_surrounding";
			break;

		case R.id.tools_info:
			position = 6;
			label = "visa_free";
			break;

		case R.id.tools_weibo:
			position = 7;
			label = "weibo";
			break;

		case R.id.tools_official_website:
			position = 8;
			label = "official_site";
			break;

		default:
			break;
		}
		// The event carries the chosen label under the key "label" through Umeng's MobclickAgent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("label", label);
		MobclickAgent.onEvent(this, "tips_button_click_id", params);
		Intent intent = new Intent();
		intent.setClass(this, ToolsDetailActivity.class);
		// Only the position is passed; the detail screen derives both the page and the title from
		// it.
		intent.putExtra(ToolsDetailActivity.EXTRA_NAME_POSITION, position);
		startActivity(intent);
	}

	/**
	 * Left empty because navigation goes through onClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
