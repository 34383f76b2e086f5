/*
 * Flattens a list of DayLine days into one sequence of rows for a sticky-header list: each day
 * takes a description row followed by one row per point in its pointList. Several methods walk the
 * days with a running counter to map a flat position back to its day, its view type or its point,
 * so all of them depend on this layout. notifyDataSetChanged also rebuilds each day's start
 * position and title, which the section and header methods read. Those arrays stay null until it
 * runs, so callers must call it after filling the list from getData.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.velronor.tour.R;
import com.velronor.tour.bean.DayLine;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.ui.widget.FullHeightListView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DayLineDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer{

	private LayoutInflater mInflater;

	private Context context;

	private Handler mHandler;

	/**
	 * View types must lie in the range 0 to getViewTypeCount() - 1, so these two values go with
	 * the count of 2.
	 */
	private final static int TYPE_DES = 0;

	private final static int TYPE_POINT = 1;

	private ImageLoader mImageLoader;

	private List<DayLine> allData = new ArrayList<DayLine>();

	public DayLineDetailAdapter(Context context, Handler mHandler,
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

	/**
	 * Holds the flat position of each day's description row, one entry per day.
	 */
	private int[] mSectionIndices;

	private String[] mSectionLetters;
	
	@Override
	public void notifyDataSetChanged() { 
		
		// each day takes one description row followed by its point rows
		int[] sections = new int[allData.size()];
		
		// Days with 2 and 3 points give sections [0, 3]: day 0 fills rows 0 to 2 and day 1 starts
		// at row 3.
		int curP = 0;
		
		for(int i = 0; i <allData.size();i++){
			
			sections[i] = curP;
			
			curP ++;
			
			DayLine dl = allData.get(i);
			
			// A null pointList contributes only the description row.
			if(dl != null && dl.pointList != null){
				
				curP += dl.pointList.size();
				
			}
			
		}
		
		mSectionIndices = sections;
		
		String[] res = new String[allData.size()];
		
		for(int i = 0; i<allData.size();i++){
			res[i] = allData.get(i).title;
		}
		
		mSectionLetters = res;
		
		super.notifyDataSetChanged();
	}
 
	@Override
	public int getCount() {
		// There is one row per day plus one per point. For example, days with 2 and 3 points give
		// 2 + 5 = 7.
		int count = allData.size();
		for(DayLine dl:allData){
			
			if(dl != null && dl.pointList != null){
				
				count += dl.pointList.size();
				
			}
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getItemByPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Starting at -1 lets the pre-increment land on each day's description row. With days of 2
		// and 3 points, take position 5: day 0 has its description at 0 and points up to 2, and
		// day 1 has its description at 3 and points up to 6, so 5 is a point row.
		int curP = -1;
		
		for(int i=0;i<allData.size();i++){
			
			DayLine dl = allData.get(i);
			
			if(position == ++curP){
				return TYPE_DES;
			}
			
			if(dl != null && dl.pointList != null){	
				
				curP += dl.pointList.size();
				
			}
			
			if(position <= curP ){
				return TYPE_POINT;
			}
			
		}
				
		return TYPE_DES;
	}

	/**
	 * Returns the day whose rows include the position, for its description row and its point rows
	 * alike. After each day, curP is the first position past that day's rows. Past the last row,
	 * null comes back.
	 */
	private DayLine getItemByPosition(int position){ 
		
		int curP = 0;
				
		for(int i=0;i<allData.size();i++){
			
			DayLine dl = allData.get(i);
			
			curP++;
			
			if(dl != null && dl.pointList != null){	
				
				curP += dl.pointList.size();
				
			}
			
			if(position < curP ){
				
				return dl;
				
			}
			
		}
		
		return null;
		
	}  
	
	/**
	 * The day's rows end just before curP, so index = position + size - curP. For example, row 2
	 * gives 2 + 2 - 3 = 1. A day's description row gives index -1 and no point.
	 */
	public PointInfo getPointInfoByPosition(int position){
		
		int curP = 0;
		
		for(int i=0;i<allData.size();i++){
			
			DayLine dl = allData.get(i);
			
			curP++;
			
			if(dl != null && dl.pointList != null){	
				
				curP += dl.pointList.size(); 
				
			}
			
			if(position < curP ){
				
				int index = position + dl.pointList.size() - curP;
				return index < 0 ? null : dl.pointList.get(index);
				
			}
			
		}
		return null;
		
	}
	
	/**
	 * For a point row this gives the point's index within its day, matching
	 * getPointInfoByPosition. With days of 2 and 3 points, position 5 passes day 0 at curP 3, then
	 * day 1 gives curP 7 and 5 + 3 - 7 = 1, which getView shows as 2. Returns -1 past the last
	 * row.
	 */
	public int getIndexOfDayLine(int position){
		
		int curP = 0;
		
		for(int i=0;i<allData.size();i++){
			
			DayLine dl = allData.get(i);
			
			curP++;
			
			if(dl != null && dl.pointList != null){	
				
				curP += dl.pointList.size(); 
				
			}
			
			if(position <= curP ){
				
				return  position + dl.pointList.size() - curP;
				
			}
			
		}
		
		return -1;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This is read only when the row is a description row.
		DayLine curDayLine = getItemByPosition(position);

		int type = getItemViewType(position);

		switch (type) {
		case TYPE_DES:
			DesHolder desHolder;

			// ListView recycles views per view type, so a recycled view here comes from a
			// description row and carries a DesHolder.
			if (convertView == null) {

				desHolder = new DesHolder();

				convertView = mInflater.inflate(R.layout.item_dayline_des,
						parent, false);

				desHolder.tv_des = (TextView) convertView
						.findViewById(R.id.tv_des);

				convertView.setTag(desHolder);

			} else {
				desHolder = (DesHolder) convertView.getTag();
			}
			desHolder.tv_des.setText(curDayLine.des);
			break;
		case TYPE_POINT:

			PointHolder pointHolder;

			if (convertView == null) {

				pointHolder = new PointHolder();

				convertView = mInflater.inflate(R.layout.item_day_line_point,
						parent, false);
				
				pointHolder.tv_day_index = (TextView) convertView
						.findViewById(R.id.tv_day_index);
				
				pointHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_list_title); 

				pointHolder.iv_list_tinyImage = (ImageView) convertView
						.findViewById(R.id.iv_list_tinyImage);

				convertView.setTag(pointHolder);

			} else {
				pointHolder = (PointHolder) convertView.getTag();
			}
			
			PointInfo pi = getPointInfoByPosition(position);
			
			// When no point is found, the row's views keep whatever they showed before.
			if(pi != null){
				pointHolder.tv_day_index.setText(String.valueOf(getIndexOfDayLine(position)+1));

				pointHolder.tv_name.setText(pi.name);

				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						pointHolder.iv_list_tinyImage, R.drawable.default_image,
						R.drawable.default_image);

				// Cancels the recycled view's earlier request so a late response cannot overwrite
				// this point's image.
				ImageLoader.ImageContainer lastIc = (ImageLoader.ImageContainer) pointHolder.iv_list_tinyImage
						.getTag();

				if (lastIc != null) {
					lastIc.cancelRequest();
				}

				if (TextUtils.isEmpty(pi.tinyImage)) {
					pointHolder.iv_list_tinyImage
							.setImageResource(R.drawable.default_image);
				} else {

					// The image is decoded at most 1000 by 1000, and the container is kept in the
					// tag for the next bind to cancel.
					ImageLoader.ImageContainer newIc = mImageLoader.get(pi.tinyImage,
							listener, 1000, 1000);

					pointHolder.iv_list_tinyImage.setTag(newIc);
				}
			}
			break; 
		}

		return convertView;
	}

	class PointHolder {
		TextView tv_day_index;
		TextView tv_name;
		TextView tv_list_price;
		ImageView iv_list_tinyImage;
		TextView tv_feature;
		TextView tv_des;
		RatingBar rb_list_star;
	}

	class DesHolder {
		TextView tv_des;
	}

	class TitleHolder {
		TextView tv_day_num;
		LinearLayout ll_point_list;
		TextView tv_des; 
		FullHeightListView lv_list;
		TextView tv_section_title;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps out-of-range sections. For example, with 5 days, section 9 becomes 4 and -2
		// becomes 0.
		if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last day whose start is not after the position. With starts [0, 3], position
		// 2 stops at 3 and gives 0, while position 5 runs past the end and gives 1.
		for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		TitleHolder holder;

		if (convertView == null) {

			holder = new TitleHolder();

			convertView = mInflater.inflate(R.layout.view_dayline_header, parent,
					false);

			holder.tv_day_num = (TextView) convertView
					.findViewById(R.id.tv_day_num);
			
			holder.tv_section_title = (TextView) convertView
					.findViewById(R.id.tv_section_title);

			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}

		// Days are shown 1-based, so section 0 reads DAY1.
		holder.tv_day_num.setText("DAY" + (getSectionForPosition(position) + 1));

		int section = getSectionForPosition(position);
		holder.tv_section_title.setText(mSectionLetters[section]);
			
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// All rows of one day share an id, so the sticky header changes at each day's description
		// row. Adding 1 makes the first id 1 rather than 0.
		return getSectionForPosition(position) +1;
	}
}
