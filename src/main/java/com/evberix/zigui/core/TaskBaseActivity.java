package com.evberix.zigui.core;

/**
 * 自己用 HttpRequestAsyncTask 请求的界面的基类，不经过 model，所以 getMessage 不处理数据
 */
public abstract class TaskBaseActivity extends BaseActivity {

	@Override
	protected void getMessage(String data) {
		// 不使用 model.queryPost，没有数据要处理
	}
}
