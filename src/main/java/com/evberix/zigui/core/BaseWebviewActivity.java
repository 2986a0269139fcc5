package com.evberix.zigui.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evberix.zigui.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页界面：加载 url，网页通过 zigui.open(界面, 参数) 打开原生界面
 */
public class BaseWebviewActivity extends TaskBaseActivity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		initView();
		initWebView();
	}

	/**
	 * 布局
	 */
	protected int getLayoutId() {
		return R.layout.activity_base_web;
	}

	/**
	 * 网页以外的组件：返回按钮
	 */
	protected void initView() {
		Button backButton = (Button) findViewById(R.id.title_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new JsBridge(), "zigui");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 网页调用的接口
	 */
	public class JsBridge {

		/**
		 * 打开原生界面
		 * @param activity 包名 com.evberix.zigui 以下的类名，如 home.NoticeActivity
		 * @param extras JSON 对象，每个值作为字符串参数传入
		 */
		@JavascriptInterface
		public void open(final String activity, final String extras) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClassName(BaseWebviewActivity.this, "com.evberix.zigui." + activity);
					try {
						JSONObject json = new JSONObject(extras);
						Iterator<String> keys = json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							intent.putExtra(key, json.getString(key));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					startActivity(intent);
				}
			});
		}
	}
}
