/*
 * A ListView with an empty, non-selectable header view and a footer holding a load-more layout,
 * whose button forwards clicks to the listener if one is set; showFootLoaded and hideFooter toggle
 * that layout. The header shifts every data row down by one position.
 */
package com.evberix.zigui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evberix.zigui.R;

/**
 * @Description：带"加载更多"的 ListView
 * 顶部有一行头部（所以调用者用 position - 1 取数据），底部是加载更多（view_footer）
 */
public class FallListView extends ListView {

	private LinearLayout footerLayout;// 底部容器，隐藏内容后高度为0
	private View footerView;
	private OnLoadMoreClickListener moreClickListener;

	public FallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Added in the constructor, so the header is in place before any adapter is set.
		addHeaderView(new View(context), null, false);
		footerLayout = new LinearLayout(context);
		footerView = LayoutInflater.from(context).inflate(R.layout.view_footer, footerLayout, false);
		// The inflated footer sits inside a plain LinearLayout, so hiding it with GONE collapses
		// the footer row instead of leaving its height.
		footerLayout.addView(footerView);
		footerView.findViewById(R.id.btnload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreClickListener != null) {
					moreClickListener.OnFallMoreClick(v);
				}
			}
		});
		addFooterView(footerLayout, null, false);
		hideFooter();
	}

	public void setMoreClickListener(OnLoadMoreClickListener listener) {
		this.moreClickListener = listener;
	}

	/** 显示加载更多 */
	public void showFootLoaded() {
		footerView.setVisibility(View.VISIBLE);
	}

	/** 隐藏加载更多 */
	public void hideFooter() {
		footerView.setVisibility(View.GONE);
	}

	public interface OnLoadMoreClickListener {
		void OnFallMoreClick(View v);
	}
}
