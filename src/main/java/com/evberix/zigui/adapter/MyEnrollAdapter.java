/*
 * Lists a user's enrollments; each row shows the student name, the courseware name and the
 * courseware master, plus a status badge chosen from the enrollment's state string. A null list
 * counts as empty in getCount and is skipped in getView.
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
import com.evberix.zigui.bean.MyEnroll;

import java.util.List;

/**
 * @Description: 我的已报名
 * @File: MyEnrollAdapter.java
 * @Package com.evberix.zigui.adapter
 */
public class MyEnrollAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Scratch reference to the item being bound in getView; it only matters during one bind.
	 */
	private MyEnroll enroll;
	private List<MyEnroll> list;
	
	public MyEnrollAdapter(Context context,List<MyEnroll> list){
		this.list=list;
		this.context=context;
	}

	@Override
	public int getCount() {
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.myenrol_item, null);
			holder = new ViewHolder();
			holder.className = (TextView) convertView.findViewById(R.id.myenroll_class_name);
			holder.teacherName = (TextView) convertView.findViewById(R.id.myenroll_class_teacher_name);
			holder.classType = (ImageView) convertView.findViewById(R.id.myenroll_class_type);
			holder.childName = (TextView) convertView.findViewById(R.id.myenroll_class_child_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
			
		if(list!=null){
			enroll = list.get(position);
			holder.childName.setText(enroll.getStudentName());
			holder.className.setText(enroll.getCoursewareName());
			holder.teacherName.setText(enroll.getCoursewareMaster());
			String type = enroll.getState();
			// state must be a decimal integer string; null or any other text throws
			// NumberFormatException out of getView.
			int typeNum = Integer.parseInt(type);
			// Maps state 0 to the finished badge, 1 to signing up, 2 to full and 3 to deleted; any
			// other number sets nothing, so a recycled row keeps the badge of the item it showed
			// before.
			switch(typeNum){
			//已结束
			case 0:holder.classType.setBackgroundResource(R.drawable.class_type_finish);
				break;
			//报名中
			case 1:holder.classType.setBackgroundResource(R.drawable.class_type_signup);
				break;
			//已报满
			case 2:holder.classType.setBackgroundResource(R.drawable.class_type_soldout);
				break;
			//已删除
			case 3:holder.classType.setBackgroundResource(R.drawable.class_type_delete);
			}
			
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView childName;
		TextView className;
		TextView teacherName;
		ImageView classType;
	}
	

}
