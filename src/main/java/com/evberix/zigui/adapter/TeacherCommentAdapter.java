/*
 * Lists the classes a teacher belongs to, one row per Classes entry. Each row shows the grade name
 * followed by the class name, and an icon marks the adviser flag. setData swaps in a new list
 * without notifying, so callers must refresh the view afterwards. A null list counts as zero rows,
 * so getView is never asked for a row of a missing list.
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

public class TeacherCommentAdapter extends BaseAdapter{
	
	private List<Classes> classList;
	private Context context;
	
	public TeacherCommentAdapter(List<Classes> classList, Context context) {
		this.classList = classList;
		this.context= context;
	}
	
	public void setData(List<Classes> classList){
		this.classList= classList;
	}
	
	@Override
	public int getCount() {
		return (null==classList?0:classList.size());
	}

	@Override
	public Object getItem(int position) {
		return (null==classList?null:classList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return (null==classList?0:position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHorld horld= null;
		if (null==convertView) {
			// The row is inflated without a parent, and it is recycled through the ViewHorld tag
			// below.
			convertView= LayoutInflater.from(context).inflate(R.layout.teacher_comment_item, null);
			horld= new ViewHorld();
			horld.adverIcon= (ImageView) convertView.findViewById(R.id.comment_item_icon);
			horld.className= (TextView) convertView.findViewById(R.id.comment_item_tv);
			convertView.setTag(horld);
		}else {
			horld= (ViewHorld) convertView.getTag();
		}
		
		Classes cl = classList.get(position);
		String isAdviser = cl.getIsAdviser();//是否为班主任
		// The names are joined with no separator: grade "G3" and class "C2" show as "G3C2".
		String classname= cl.getGradeName()+cl.getClassName();
		// The flag is compared as a string. "1" shows the icon, and "0" hides it with INVISIBLE so
		// the text keeps its place. Any other value, including null, leaves the visibility the
		// recycled row already had.
		if ("1".equals(isAdviser)){//是班主任
			horld.adverIcon.setVisibility(View.VISIBLE);//显示班主任图标
		} else if ("0".equals(isAdviser)) {//不是班主任
			horld.adverIcon.setVisibility(View.INVISIBLE);//不显示班主任图标
		}
		horld.className.setText(classname);
		return convertView;
	}
	
	class ViewHorld{
		ImageView adverIcon;//班主任图标
		TextView className;//班级名
		
	}

}
