/*
 * Supplies rows for a class drop-down in which each row reads grade name followed by class name.
 * Only the position stored by setSelect gets a visible mark and a selected text state. setSelect
 * refreshes the list itself. setData swaps the list without refreshing, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.evberix.zigui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.Classes;

import java.util.List;

/**
 * 班级下拉框：年级+班级名称，标记选中的班级
 */
public class SpinnerPopAdapter extends BaseAdapter {
	private List<Classes> classList;
	private LayoutInflater inflater;
	private int select = -1;// 选中的位置，未选时为 -1

	public SpinnerPopAdapter(Context context, List<Classes> classList) {
		this.classList = classList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The selected position is kept, so it marks whatever class sits at that index in the new
	 * list.
	 */
	public void setData(List<Classes> classList) {
		this.classList = classList;
	}

	/** 标记选中的班级 */
	public void setSelect(int position) {
		this.select = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_layout_item, parent, false);
			holder = new ViewHolder();
			holder.spinner_lv_iv = (ImageView) convertView.findViewById(R.id.spinner_lv_iv);
			holder.spinner_lv_tv = (TextView) convertView.findViewById(R.id.spinner_lv_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Classes classes = classList.get(position);
		// The two names are joined with no separator. For example, "Grade 3" and "Class 2" give
		// "Grade 3Class 2".
		holder.spinner_lv_tv.setText(classes.getGradeName() + classes.getClassName());
		boolean selected = select == position;
		// Both states are set on every bind because a recycled row may carry the other state.
		holder.spinner_lv_tv.setSelected(selected);
		// INVISIBLE rather than GONE keeps the mark's space, so the text lines up in every row.
		holder.spinner_lv_iv.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		ImageView spinner_lv_iv;
		TextView spinner_lv_tv;
	}
}
