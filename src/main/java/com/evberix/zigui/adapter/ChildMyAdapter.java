/*
 * Adapts a list of ChildMember for a list view. Each row shows the child's avatar, loaded
 * asynchronously by the library-wide ImageLoader, along with the name and a membership expiry
 * line. Rows are recycled through the ViewHolder kept in the view's tag, so view lookups happen
 * once per inflated row. The list is held by reference, so caller changes show up after
 * notifyDataSetChanged.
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
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.utils.DataUtil;

import java.util.List;

/**
 * 我的页面中的孩子列表：头像、姓名、会员到期时间
 */
public class ChildMyAdapter extends BaseAdapter {
	private List<ChildMember> children;
	private LayoutInflater inflater;
	/**
	 * This is the shared loader instance, which must be configured before the first displayImage
	 * call.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = DataUtil.getImageLoaderOptions();

	public ChildMyAdapter(Context context, List<ChildMember> children) {
		this.children = children;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_my_item, parent, false);
			holder = new ViewHolder();
			holder.iv_child_my_icon = (ImageView) convertView.findViewById(R.id.iv_child_my_icon);
			holder.tv_child_name = (TextView) convertView.findViewById(R.id.tv_child_name);
			holder.tv_child_time = (TextView) convertView.findViewById(R.id.tv_child_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChildMember child = children.get(position);
		// Runs on every bind, including recycled rows. For the same ImageView, the loader drops an
		// earlier pending load in favour of this child's URL.
		mImageLoader.displayImage(child.getChildIconURL(), holder.iv_child_my_icon, mOptions);
		holder.tv_child_name.setText(child.getChildName());
		// String concatenation turns a null end date into the text "null" after the prefix.
		holder.tv_child_time.setText("会员到期：" + child.getEndDate());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_child_my_icon;
		TextView tv_child_name, tv_child_time;
	}
}
