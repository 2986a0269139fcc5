/*
 * Shows the given layout as a dialog with its exit option made visible, and reports a tap to the
 * Handler given at construction: confirm sends the DeleteDialog sure code, with arg1 saying
 * whether the exit box is ticked, and cancel sends the cancel code. The dialog does not dismiss
 * itself; whoever handles the message must do that.
 */
package com.evberix.zigui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.evberix.zigui.R;

/**
 * @Description：退出登录 dialog，用户的选择通过 handler 交回界面
 * 确定：what=1，勾选"退出程序"时 arg1=3，否则 arg1=4；取消：what=2
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private int layoutRes;
	private Handler handler;
	private Button confirmBtn, cancelBtn;
	private CompoundButton exitBtn;// 退出程序

	public CustomDialog(Context context, int theme, int resLayout, Handler handler) {
		super(context, theme);
		this.layoutRes = resLayout;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		exitBtn = (CompoundButton) findViewById(R.id.my_rbtn);
		// 布局与删除 dialog 共用，退出选项只在这里显示
		exitBtn.setVisibility(View.VISIBLE);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The handler must not be null; the message is bound to it, so sendMessage delivers it
		// there.
		Message msg = handler.obtainMessage();
		switch (v.getId()) {
		case R.id.confirm_btn:
			msg.what = DeleteDialog.DIALOG_SURE;
			msg.arg1 = exitBtn.isChecked() ? DeleteDialog.RADIOBUTTON_CHECKED
					: DeleteDialog.RADIOBUTTON_NO_CHECKED;
			handler.sendMessage(msg);
			break;
		case R.id.cancel_btn:
			// arg1 is left as obtained on cancel, so the receiver should read it only with the
			// sure code.
			msg.what = DeleteDialog.DIALOG_CANCEL;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}
}
