/*
 * Shows one list row per DayLine, with its day number, title, description and a stack of point
 * views built anew on every bind. Each day is its own section, so section and position are the
 * same number and the section titles are the days' titles. Tapping a point launches
 * PointInfoActivity with the point's id, name and type.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.velronor.tour.R;
import com.velronor.tour.bean.DayLine;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.ui.PointInfoActivity;
import com.velronor.tour.ui.widget.FullHeightListView;

import java.util.ArrayList;
import java.util.List;

public class DayLineSectionAdapter extends PinnedHeadListViewAdapter implements
		AdapterView.OnItemClickListener {

	private LayoutInflater mInflater;

	private Context context;

	private Handler mHandler;

	private ImageLoader mImageLoader;

	/**
	 * Callers fill this list through getData, and the adapter keeps no other copy.
	 */
	private List<DayLine> allData = new ArrayList<DayLine>();

	public DayLineSectionAdapter(Context context, Handler mHandler,
			ImageLoader mImageLoader) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.mInflater = LayoutInflater.from(context);
		this.mImageLoader = mImageLoader;
	}

	public List<DayLine> getData() {
		return allData;
	}
	
	@Override
	public int getCount() {
		return allData.size();
	}

	@Override
	public Object getItem(int position) {
		return allData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected void onNextPageRequested(int page) {

	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {

		// When no header is shown, header_parent is set to GONE so the row starts with its own
		// content.
		if (displaySectionHeader) {
			
			view.findViewById(R.id.header_parent).setVisibility(View.VISIBLE);
			
			TextView dayNum = (TextView)view
					.findViewById(R.id.tv_day_num);
			
			dayNum.setText("DAY"+(position+1));  
			
			TextView lSectionTitle = (TextView) view
					.findViewById(R.id.tv_section_title);

			// Section equals position here, so this is the row's own day title. getSections builds
			// a fresh array for it.
			lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
		} else {
			view.findViewById(R.id.header_parent).setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		TextView tv_day_num;
		LinearLayout ll_point_list;
		TextView tv_des; 
		FullHeightListView lv_list;
		TextView tv_section_title;
	}
   
	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_dayline, null);

			vh = new ViewHolder();
			
			vh.tv_day_num = (TextView) convertView
					.findViewById(R.id.tv_day_num);
			
			vh.tv_section_title = (TextView) convertView
					.findViewById(R.id.tv_section_title);
			
			vh.tv_des = (TextView) convertView
					.findViewById(R.id.tv_des);  
			
			vh.lv_list = (FullHeightListView) convertView
					.findViewById(R.id.lv_list);
			
			vh.ll_point_list = (LinearLayout) convertView.findViewById(R.id.ll_point_list);
			
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		DayLine s = (DayLine) getItem(position);
		
		vh.tv_day_num.setText("DAY" + (position +1));
		
		vh.tv_section_title.setText(s.title);
		vh.tv_des.setText(s.des); 
		
		// Clears the points of whatever day this recycled row showed before.
		vh.ll_point_list.removeAllViews();
		// Each point gets a newly inflated view on every bind, and point views are not reused.
		for(final PointInfo pi:s.pointList){
			View child = getViewByPointInfo(pi);
			// A tap on a point opens its detail.
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPoint(pi);
				}
			});
			vh.ll_point_list.addView(child);
		}
		
		// The inner list is hidden and gets no adapter; the point views above take the clicks.
		vh.lv_list.setOnItemClickListener(this);

		return convertView;
	}
	
	private View getViewByPointInfo(PointInfo pi){
		View v;
		
		v = mInflater.inflate(R.layout.item_point_info, null);
		
		TextView tv_name = (TextView) v.findViewById(R.id.tv_list_title);

		ImageView iv_list_tinyImage = (ImageView) v
				.findViewById(R.id.iv_list_tinyImage);

		TextView tv_list_price = (TextView) v
				.findViewById(R.id.tv_list_price);
		TextView tv_feature = (TextView) v
				.findViewById(R.id.tv_feature);

		TextView tv_des = (TextView) v
				.findViewById(R.id.tv_des);

		RatingBar rb_list_star = (RatingBar) v
				.findViewById(R.id.rb_list_star);
		
		// Only the name and the image stay visible. The hidden fields are still filled below.
		tv_list_price.setVisibility(View.GONE);
		tv_feature.setVisibility(View.GONE);
		tv_des.setVisibility(View.GONE);
		rb_list_star.setVisibility(View.GONE);

		tv_name.setText(pi.name);

		// A null tinyImage skips the loader and leaves the ImageView as inflated. An empty
		// tinyImage gets the default image.
		if (pi.tinyImage != null) {

			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					iv_list_tinyImage, R.drawable.default_image,
					R.drawable.default_image);

			ImageLoader.ImageContainer lastIc = (ImageLoader.ImageContainer) iv_list_tinyImage
					.getTag();

			if (lastIc != null) {
				lastIc.cancelRequest();
			}

			if (TextUtils.isEmpty(pi.tinyImage)) {
				iv_list_tinyImage
						.setImageResource(R.drawable.default_image);
			} else {

				// The image is decoded at most 1000 by 1000 and kept in the view's tag.
				ImageLoader.ImageContainer newIc = mImageLoader.get(pi.tinyImage,
						listener, 1000, 1000);

				iv_list_tinyImage.setTag(newIc);
			}

		}

		String priceStr = pi.ticket;

		tv_list_price.setText(priceStr);
		tv_feature.setText(pi.feature);

		tv_des.setText(pi.content);

		// An empty star value defaults to 3. Otherwise the text is parsed, so "4.5" gives 4.5 and
		// non-numeric text throws NumberFormatException.
		rb_list_star
				.setRating(TextUtils.isEmpty(pi.star) ? 3F : Float
						.valueOf(pi.star));
		
		return v;
		
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		
		TextView lSectionHeader = (TextView) header
				.findViewById(R.id.tv_section_title);
		
		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		
		TextView dayNum = (TextView)header
				.findViewById(R.id.tv_day_num);
		
		// The day number shown is the position plus 1, matching the row itself.
		dayNum.setText("DAY"+(position+1)); 
		
	}

	@Override
	public int getPositionForSection(int section) {
		// This is an identity mapping, since each day is exactly one section.
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public String[] getSections() {
		String[] res = new String[allData.size()];
		for(int i = 0; i<allData.size();i++){
			res[i] = allData.get(i).title;
		}
		return res;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The clicked list's adapter must return PointInfo items, or this cast throws.
		PointInfo info = (PointInfo) parent.getAdapter()
				.getItem(position);
		showPoint(info);
	}

	/**
	 * PointInfoActivity receives the point under the extras "id", "name" and "type".
	 */
	private void showPoint(PointInfo info) {
		Intent it = new Intent(context, PointInfoActivity.class);
		it.putExtra("id", info.id);
		it.putExtra("name", info.name);
		it.putExtra("type", info.type);

		context.startActivity(it);

	}
}
