/*
 * Shows a single-choice list of children, each row with a round avatar, a school-grade-class line
 * and a name, plus a flag image that marks the one chosen row. The chosen position is kept in
 * select, which starts at 0, and getSelect reports it to the caller. Each row view inflated here
 * is also kept in holders, so a click can repaint the flags of all rows already built, not only
 * the one clicked. Avatars load through the given ImageLoader, and the avatar view's tag remembers
 * the last URL so that rows whose avatar has not changed are not reloaded.
 */
package com.evberix.zigui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evberix.zigui.R;
import com.evberix.zigui.bean.Child;
import com.evberix.zigui.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceChileAdapter extends BaseAdapter {
	private Context context;
	private List<Child> childs;
	private LayoutInflater inflater;
	/**
	 * Index into childs of the chosen row; 0 means the first child is chosen before any click.
	 */
	private int select = 0;
	/**
	 * Grows by one holder for each newly inflated row view; recycled views reuse their holder and
	 * are not added again.
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();

	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;
	
	public ChoiceChileAdapter(Context context,List<Child> childs,ImageLoader mImageLoader, DisplayImageOptions mOptions){
		this.context = context;
		this.childs = childs;
		inflater = LayoutInflater.from(context);
		this.mImageLoader = mImageLoader;
		// The passed-in options are ignored; avatars use these default-icon options instead
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
		 .showImageForEmptyUri(R.drawable.defaulticon)
		.showImageOnFail(R.drawable.defaulticon)
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.defaulticon)
		.displayer(new FadeInBitmapDisplayer(300));
		this.mOptions = builder.build();
	}
	@Override
	public int getCount() {
		return childs.size();
	}

	@Override
	public Object getItem(int position) {
		return childs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choicechile_item, parent, false);
			holder = new ViewHolder();
			holder.iconImageView = (RoundImageView) convertView.findViewById(R.id.choicechile_item_icon);
			holder.choiceImageView = (ImageView) convertView.findViewById(R.id.choicechile_item_flag);
			holder.classTextView = (TextView) convertView.findViewById(R.id.choicechile_item_tv_class);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.choicechile_item_tv_name);
			convertView.setTag(holder);
			holders.add(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled row may still show the flag state of the position
		// it held before.
		if (select == position) 
			holder.choiceImageView.setSelected(true);
		else 
			holder.choiceImageView.setSelected(false);
		
		// The flag's tag carries the row's current position, so the click handler and the repaint
		// loop read positions from the views rather than from the captured parameter.
		holder.choiceImageView.setTag(position);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the position from the flag tag of the clicked row; for example, tapping
				// the third row gives sel 2, and if select was 0 it becomes 2.
				int sel = (Integer) v.findViewById(R.id.choicechile_item_flag).getTag();
				if (select != sel) {
					select = sel;
					// Repaints every remembered row so that only the one whose flag tag equals the
					// new select is marked.
					for (ViewHolder holder : holders) {
						int choosePosition = (Integer) holder.choiceImageView.getTag();
						if (select == choosePosition) 
							holder.choiceImageView.setSelected(true);
					     else 
					     	 holder.choiceImageView.setSelected(false);
					}
	    	}
			}
		});
		setView(holder, position);
		
		return convertView;
	}
	
	private void setView(ViewHolder holder,int position){
		Child child = childs.get(position);
		// The avatar view's tag holds the URL last requested for it; displayImage runs only when
		// that URL differs, for example on a fresh view (tag null) or on a recycled view that
		// showed another child.
		String url = (String) holder.iconImageView.getTag();
		String avatarUrl = child.getChildIconURL();
		if (url == null || !url.equals(avatarUrl)) {
			holder.iconImageView.setTag(avatarUrl);
			mImageLoader.displayImage(avatarUrl,
					holder.iconImageView, mOptions);
			
		}
		
		// The three names are joined with no separator, so they run together exactly as given.
		holder.classTextView.setText(child.getSchoolName()+child.getGradeName()+child.getChildClassName());
		holder.nameTextView.setText(child.getChildName());
	}
	
	public int getSelect(){
		return this.select;
	}
	
	class ViewHolder{
		RoundImageView iconImageView;
		TextView classTextView;
		TextView nameTextView;
		ImageView choiceImageView;
	}
}
