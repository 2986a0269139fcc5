/*
 * Feeds the fixed three-row menu of the "my" page: text and icon are parallel arrays indexed by
 * position, so row n shows text[n] with icon[n], and getCount is the array length. setInfoBean
 * stores the counts object and redraws the list. Until it is set, rows show only their title, icon
 * and arrow, and no badge or count is touched. Once it is set, row 0 shows getAllEnrollNum, row 1
 * shows getAllMsgNum and a red new-message dot when getNewMsgNum is non-zero, and row 2 hides its
 * count.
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
import com.evberix.zigui.bean.MyInfoBean;

/**
 * 
 * @Description: 我的页面listview数据适配器
 * @File: MyAdapter.java
 * @Package com.evberix.zigui.adapter
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Must stay the same length as icon, because getView indexes both arrays with the same
	 * position.
	 */
	private int[] text = { R.string.my_lv_1, R.string.my_lv_2, R.string.my_lv_3 };
	private int[] icon = { R.drawable.my_lv_icon_enroll,R.drawable.my_lv_icon_2 ,R.drawable.my_lv_icon_6 };
	private MyInfoBean infoBean;
	public MyAdapter(Context context) {
		super();
		this.context = context;

	}

	public void setInfoBean(MyInfoBean infoBean) {
		this.infoBean = infoBean;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return text.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource ID, not the resolved text.
		return text[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_information_lv_item, null);
			holder = new ViewHolder();
			holder.newMeaasge = (ImageView) convertView
					.findViewById(R.id.my_information_item_newmessage_red);
			holder.messageCount = (TextView) convertView
					.findViewById(R.id.my_information_item_message_count);
			holder.itemTitle = (TextView) convertView
					.findViewById(R.id.my_information_item_tv);
			holder.imageArrow = (ImageView) convertView
					.findViewById(R.id.my_information_item_arrow_iv);

			
			holder.icon = (ImageView) convertView
					.findViewById(R.id.firstpager_my_iv);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemTitle.setText(text[position]);
		holder.icon.setImageResource(icon[position]);
		holder.imageArrow.setVisibility(View.VISIBLE);
		if(infoBean!=null){
			//设置新消息标记和消息数目
			if(infoBean.getNewMsgNum()!=0){
				// Only the second row, which shows the message total, gets the new-message dot.
				if(1==(position)){
					holder.newMeaasge.setVisibility(View.VISIBLE);
	
				}else{
					holder.newMeaasge.setVisibility(View.GONE);
				}
			}else{
				holder.newMeaasge.setVisibility(View.GONE);
			}
			
			if(position == 0){
				// Prefixing an empty string turns the int into text; passing the int alone to
				// setText would be read as a resource ID.
				holder.messageCount.setText(""+infoBean.getAllEnrollNum());
			}else if(1==(position)){
				holder.messageCount.setText(""+infoBean.getAllMsgNum());
			}else{
				holder.messageCount.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		
		ImageView newMeaasge;
		TextView messageCount;
		TextView itemTitle;
		ImageView imageArrow;
		ImageView icon;
	}
}
