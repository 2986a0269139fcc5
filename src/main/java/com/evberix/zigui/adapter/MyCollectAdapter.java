/*
 * Lists the user's saved courseware entries, using MyEnroll as the item type; each row shows a
 * cover image, the courseware name, its master, its time and a child's name. Rows are recycled
 * through a ViewHolder and filled by initDataToView. Cover images load through the shared
 * ImageLoader singleton from a fixed server base address joined with each entry's icon path.
 */
package com.evberix.zigui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evberix.zigui.R;
import com.evberix.zigui.bean.MyEnroll;

import java.util.ArrayList;

/**
 * @Description: 我的资源
 */
public class MyCollectAdapter extends BaseAdapter{
	private ArrayList<MyEnroll> list;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private Activity activity;
	
	public MyCollectAdapter(Activity activity, ArrayList<MyEnroll> list) {
		this.activity=activity;
		// Takes the process-wide ImageLoader instance, which has to be initialized with a
		// configuration before displayImage can run.
		mImageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(activity);
		this.list = list;
	}


	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mycollect_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.resource_iv);
			holder.title = (TextView) convertView
					.findViewById(R.id.resource_tv_title);
			holder.teacherName= (TextView) convertView
					.findViewById(R.id.resource_tv_name);
			holder.time= (TextView) convertView
					.findViewById(R.id.resource_tv_time);
			holder.child_name_text= (TextView) convertView
					.findViewById(R.id.child_name_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initDataToView(holder, position);
		
		return convertView;
	}
	/**
	 * @Description: 填充数据
	 * @param holder
	 * @param position
	 */
	private void initDataToView(ViewHolder holder, int position) {
		// getCount reads the same list, so position stays in range as long as the list is not
		// changed without notifying the adapter.
		final MyEnroll mMyCollect = list.get(position);
		holder.title.setText(mMyCollect.getCoursewareName());
		holder.teacherName.setText(mMyCollect.getCoursewareMaster());
		holder.time.setText(mMyCollect.getCoursewareTime());
		holder.child_name_text.setText(mMyCollect.getChildName());
		// The icon path is appended to the base address as is, and with no options passed the
		// loader's default display options apply.
		mImageLoader.displayImage(
				"http://manager.school.example:8093/"+
				mMyCollect.getCoursewareIconURL(), holder.imageView);  
	}

	class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView teacherName;
		TextView time;
		TextView child_name_text;
	}
}
