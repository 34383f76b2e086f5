/*
 * Shows a four-page swipeable guide, with each page inflated on demand by an inline PagerAdapter
 * and given an image chosen by its position. Only the last page shows a finish button. Tapping it
 * stores "isFirstIn" as false in the default shared preferences and closes the screen.
 */
package com.velronor.tour.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velronor.tour.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 指引页界面<br>
 */
public class UserGuideActivity extends Activity implements View.OnClickListener {
	private ViewPager vpGuide;
	private List<View> pageList;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userguide);
		initView();
		pageList = new ArrayList<View>();
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);
		vpGuide = (ViewPager) findViewById(R.id.vpGuide);
		// instantiateItem returns the page view itself as the key. That is why isViewFromObject
		// compares by identity and destroyItem can cast the key back to a View and remove it from
		// the container.
		vpGuide.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = null;
				// A view already held in pageList at this index is reused. Any other position gets
				// a fresh inflate with its image set.
				if (position < pageList.size()) {// 已加载
					view = pageList.get(position);
				}
				if (view == null) {
					view = mInflater.inflate(R.layout.page_userguide, null);
					ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
					// 设置图片资源
					switch (position) {
					case 0:
						ivPic.setImageResource(R.drawable.userguide_pic1);
						break;
					case 1:
						ivPic.setImageResource(R.drawable.userguide_pic2);
						break;
					case 2:
						ivPic.setImageResource(R.drawable.userguide_pic3);
						break;
					// getCount returns 4, so position 3 is the last page. Only this page makes the
					// finish button visible and sends its clicks to this activity's onClick.
					case 3:
						ivPic.setImageResource(R.drawable.userguide_pic4);
						Button btnFinish = (Button) view
								.findViewById(R.id.btnFinish);
						btnFinish.setVisibility(View.VISIBLE);
						btnFinish.setOnClickListener(UserGuideActivity.this);
						break;
					default:
						break;
					}
				}
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFinish:
			// 设置已经不是第一次启动
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// commit writes the flag synchronously, so it is stored before finish closes the
			// screen.
			pref.edit().putBoolean("isFirstIn", false).commit();
			// 关闭页面
			finish();
			break;
		default:
			break;
		}
	}
}
