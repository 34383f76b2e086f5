/*
 * Lists comments as a username followed by a full-width colon and the comment text, inside a
 * grouped strip background. The adapter owns its list: setData replaces the contents and refreshes
 * the view, and getData hands back that same list. The strip drawable is chosen from each row's
 * place in the list, so a lone comment and the top, middle and bottom rows each get a different
 * shape.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.Comment;
import com.velronor.tour.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private Context context;

	public CommentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;

	}

	private final List<Comment> dataList = new ArrayList<Comment>();

	/**
	 * Copies the given items into the owned list, so later edits to the caller's list show only
	 * after another setData. A null argument throws from addAll.
	 */
	public void setData(List<Comment> dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}

	public List<Comment> getData() {
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_comment, null);

			mViewHolder = new ViewHolder();

			mViewHolder.ll_comment_item = convertView
					.findViewById(R.id.ll_comment_item);

			mViewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			mViewHolder.tv_comment_content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			
			// Bold is set once at inflation, and recycled views keep the bold paint.
			TextPaint tp = mViewHolder.tv_user_name.getPaint(); 
			tp.setFakeBoldText(true);
			
			convertView.setTag(mViewHolder);
		}
		mViewHolder = (ViewHolder) convertView.getTag();

		// With three comments, row 0 gets the top strip, row 1 the middle strip and row 2 the
		// bottom strip. A single comment gets the all-round strip.
		if (getCount() == 1) {
			mViewHolder.ll_comment_item
					.setBackgroundResource(R.drawable.skin_setting_strip_all_unpressed);
		} else if (position == 0) {
			mViewHolder.ll_comment_item
					.setBackgroundResource(R.drawable.skin_setting_strip_top_unpressed);
		} else if (position == getCount() - 1) {
			mViewHolder.ll_comment_item
					.setBackgroundResource(R.drawable.skin_setting_strip_bottom_unpressed);
		} else {
			mViewHolder.ll_comment_item
					.setBackgroundResource(R.drawable.skin_setting_strip_middle_unpressed);
		}

		Comment comment = dataList.get(position);

		// The anonymous label is written into the Comment itself, so it stays in the list for
		// later binds.
		if (StringUtil.isEmpty(comment.username)) {
			comment.username = context.getResources().getString(
					R.string.anonymous);
		}

		final int len = StringUtil.getStrLenth(comment.username) + 2;

		StringBuilder sb = new StringBuilder();

		for (int i = len - 1; i >= 0; i--) {
			sb.append("  ");
		}

		mViewHolder.tv_user_name.setText(comment.username + "：");

		// Null content shows as empty text.
		mViewHolder.tv_comment_content
				.setText(comment.content == null ? ""
						: comment.content);

		return convertView;
	}

	private class ViewHolder {
		View ll_comment_item;
		TextView tv_user_name;
		TextView tv_comment_content;
	}
}
