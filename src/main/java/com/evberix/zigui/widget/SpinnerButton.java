/*
 * A Button whose taps open or close a popup under it, sized to the button's width.
 * setResIdAndViewCreatedListener builds the popup and must run before dismiss, or before a tap
 * while showing is allowed; taps do nothing until showAble(true) is called.
 */
package com.evberix.zigui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * @Description：点击后在下方弹出下拉框的 Button
 * 下拉框内容由 setResIdAndViewCreatedListener 传入的布局生成
 */
public class SpinnerButton extends Button implements View.OnClickListener {

	private PopupWindow popupWindow;
	private boolean showAble = false;// 是否允许弹出下拉框

	public SpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * 生成下拉框的内容，返回前回调 listener.onViewCreated(view)
	 */
	public void setResIdAndViewCreatedListener(int resId, ViewCreatedListener listener) {
		View view = LayoutInflater.from(getContext()).inflate(resId, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background, even a transparent one, is what lets outside touches close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// The listener receives the inflated view to fill it in, and must not be null.
		listener.onViewCreated(view);
	}

	public void showAble(boolean able) {
		this.showAble = able;
	}

	/** 关闭下拉框 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (!showAble) {
			return;
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// The width is set at each opening, so it follows the button's current size.
			popupWindow.setWidth(getWidth());
			popupWindow.showAsDropDown(this);
		}
	}

	public interface ViewCreatedListener {
		void onViewCreated(View view);
	}
}
