/*
 * Shows a grid of picture thumbnails, one cell per PictureURL. Each thumbnail URL is loaded into
 * the cell's image view through the shared ImageLoader, using display options taken once from
 * DataUtil at construction. Cells are recycled through a ViewHolder tag, so each getView call
 * issues a new displayImage for the recycled image view. A null list reports zero cells.
 */
package com.evberix.zigui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evberix.zigui.R;
import com.evberix.zigui.bean.PictureURL;
import com.evberix.zigui.utils.DataUtil;

import java.util.List;

public class TeacherNotifGvAdapter extends BaseAdapter {

	private List<PictureURL> pictureURLs;
	private Context context;
	/**
	 * Holds only the item bound by the most recent getView call and is overwritten for every cell.
	 */
	private PictureURL pictureURL;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	public TeacherNotifGvAdapter(List<PictureURL> data, Context context,
			ImageLoader mImageLoader) {
		this.pictureURLs = data;
		this.context = context;
		this.mImageLoader = mImageLoader;
		// The options are fetched once here and reused for every displayImage call.
		mOptions = DataUtil.getImageLoaderOptions();
	}

	@Override
	public int getCount() {
		return (null == pictureURLs ? 0 : pictureURLs.size());
	}

	@Override
	public Object getItem(int position) {
		return (null == pictureURLs ? 0 : pictureURLs.get(position));
	}

	@Override
	public long getItemId(int position) {
		return (null == pictureURLs ? 0 : position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.parent_message_gv_item, parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.parent_message_gv_item_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		pictureURL = pictureURLs.get(position);
		// Only the thumbnail URL is loaded, never the full picture URL, and the cached options
		// apply to each cell.
		mImageLoader.displayImage(pictureURL.getThumbnailPictureURL(),
				holder.iv, mOptions);
		return convertView;
	}

	private static class ViewHolder {
		public ImageView iv;
	}
}
