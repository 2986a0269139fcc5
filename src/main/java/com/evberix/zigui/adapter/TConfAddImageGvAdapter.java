/*
 * Shows the picked images in a grid followed by one extra add cell. The add cell is the position
 * equal to imagePaths.size(). Removal does not happen here: the handler that receives the delete
 * message owns the change to the list. After changing the list, it has to call setData if the list
 * object was replaced, then notifyDataSetChanged.
 */
package com.evberix.zigui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evberix.zigui.R;
import com.evberix.zigui.utils.DataUtil;

import java.util.ArrayList;

/**
 * 添加图片的 GridView：每张图片一格（file:// 或 http 地址），右上角删除；最后一格为添加按钮
 * 删除时向 handler 发送 what=100，obj 为图片位置
 */
public class TConfAddImageGvAdapter extends BaseAdapter {
	private ArrayList<String> imagePaths;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private Handler handler;
	private DisplayImageOptions mOptions = DataUtil.getImageLoaderOptions();

	public TConfAddImageGvAdapter(Context context, ArrayList<String> imagePaths, ImageLoader mImageLoader, Handler handler) {
		this.imagePaths = imagePaths;
		this.mImageLoader = mImageLoader;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		// The extra one is the add cell, so an empty list still shows a single cell.
		return imagePaths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add cell, since it has no path.
		return position < imagePaths.size() ? imagePaths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classinteraction_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.classinteraction_gridview_item_image);
			holder.delete = (ImageView) convertView.findViewById(R.id.classinteraction_gridview_item_delete_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == imagePaths.size()) {
			// 添加按钮
			mImageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.notification_addimage);
			holder.delete.setVisibility(View.GONE);
		} else {
			mImageLoader.displayImage(imagePaths.get(position), holder.image, mOptions);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the final parameter captured at bind time. obtainMessage ties
					// the message to this handler, and it is delivered on the handler's own
					// thread.
					Message msg = handler.obtainMessage(100, Integer.valueOf(position));
					handler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image, delete;
	}
}
