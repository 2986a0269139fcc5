/*
 * Lists notification messages, one row per ParentsMsg, with a title, a date, an unread marker and
 * a type icon. getView stores the row's message in the parentsMsg field, and setDatas then reads
 * that field rather than the position. The two must therefore run in that order, one row at a
 * time. setData replaces the list without notifying the view. The no-argument constructor leaves
 * both the list and the context unset.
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
import com.evberix.zigui.bean.ParentsMsg;
import com.evberix.zigui.utils.ImageUtils;

import java.util.List;

public class TeacherNotificationAdapter extends BaseAdapter{
	
	private List<ParentsMsg> datas;
	private Context context;
	/**
	 * Scratch slot that carries the message being bound from getView to setDatas.
	 */
	private ParentsMsg parentsMsg;
	
	public TeacherNotificationAdapter(List<ParentsMsg> datas,Context context) {
		super();
		this.datas = datas;
		this.context=context;
	}
	public TeacherNotificationAdapter() {
		super();
	}

	public void setData(List<ParentsMsg> datas){
		this.datas=datas;
	}
	@Override
	public int getCount() {
		return (null==datas?-1:datas.size());
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return (null==datas?-1:position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null==convertView) {
			// The row is inflated without a parent and recycled through the ViewHolder tag.
			convertView= LayoutInflater.from(context).inflate(R.layout.notice_list_item, null);
			holder= new ViewHolder();
			holder.notice_name= (TextView) convertView.findViewById(R.id.notice_name);
			holder.tv_notice_time= (TextView) convertView.findViewById(R.id.tv_notice_time);
			holder.iv_notice_my_icon=(ImageView) convertView.findViewById(R.id.iv_notice_my_icon);
			holder.iv_notice_view= (ImageView) convertView.findViewById(R.id.iv_notice_view);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// This must be set before setDatas runs, because setDatas reads the field rather than the
		// position argument.
		parentsMsg= datas.get(position);
		setDatas(holder,position);
		return convertView;
	}
	class ViewHolder{
		TextView notice_name;
		TextView tv_notice_time;
		ImageView iv_notice_my_icon;
		ImageView iv_notice_view;//阅读状态
	}
	private void setDatas(ViewHolder holder, int position){
		holder.notice_name.setText(parentsMsg.getMsgTitle());
		holder.tv_notice_time.setText(parentsMsg.getMsgDate());
		// "0" marks the message unread and shows the marker. Any other value, including null,
		// hides the marker with GONE so it takes no space.
		if ("0".equals(parentsMsg.getRead())) {
			holder.iv_notice_view.setVisibility(View.VISIBLE);//未读
		} else {
			holder.iv_notice_view.setVisibility(View.GONE);//已读
		}
		// The icon resource is looked up by name: a msgType of " 3 " is trimmed and gives
		// "notice_type_3". trim is called directly, so getMsgType must not return null.
		holder.iv_notice_my_icon.setImageResource(ImageUtils.getImageResIdByImageName(context, "notice_type_"+parentsMsg.getMsgType().trim()));//通知分类图片
		
	}
}
