/*
 * Supplies grid cells showing a child's avatar and name from a list of Child. The ImageLoader is
 * handed in by the caller rather than fetched here, and the display options come from DataUtil.
 * Cells are recycled through a ViewHolder kept in the view tag.
 */
package com.evberix.zigui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evberix.zigui.R;
import com.evberix.zigui.bean.Child;
import com.evberix.zigui.utils.DataUtil;

import java.util.List;

/**
 * 个人信息中孩子的头像和姓名
 */
public class PersonalInfoGvAdapter extends BaseAdapter {
	private List<Child> childList;
	private LayoutInflater inflater;
	/**
	 * Supplied by the caller, and must already be configured when the first cell is bound.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions = DataUtil.getImageLoaderOptions();

	public PersonalInfoGvAdapter(Context context, ImageLoader mImageLoader, List<Child> childList) {
		this.childList = childList;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return childList.size();
	}

	@Override
	public Object getItem(int position) {
		return childList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mydetail_gv_item, parent, false);
			holder = new ViewHolder();
			holder.mydetail_child_icon = (ImageView) convertView.findViewById(R.id.mydetail_child_icon);
			holder.mydetail_icon_name = (TextView) convertView.findViewById(R.id.mydetail_icon_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Child child = childList.get(position);
		// Requested again on every bind, so a recycled cell is switched to this child's avatar.
		mImageLoader.displayImage(child.getChildIconURL(), holder.mydetail_child_icon, mOptions);
		holder.mydetail_icon_name.setText(child.getChildName());
		return convertView;
	}

	class ViewHolder {
		ImageView mydetail_child_icon;
		TextView mydetail_icon_name;
	}
}
