/*
 * Shows the user's favorites in a paged list and opens a web page for the one tapped. onResume
 * resets to page 1 and posts userID, curPage and pageCountNum to the favorites endpoint through
 * HttpRequestAsyncTask. The task reports back to this activity through onRequstComplete or
 * onRequstCancelled. Each successful page is appended to the list shared with MyCollectAdapter and
 * advances curPage, and the "load more" footer fires the next request. Whether more pages exist is
 * judged against the count passed in the launching intent, not against the count in the server's
 * reply.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.MyCollectAdapter;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.MyEnroll;
import com.evberix.zigui.bean.MyEnrollBean;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.core.TaskBaseActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.widget.FallListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
* <p>Title: MyCollectActivity</p>
 */
public class MyCollectActivity extends TaskBaseActivity implements
		View.OnClickListener, HttpRequestAsyncTaskListener {
	private Button backButton;
	private FallListView lv_mycollects;
	private final String http_url = "/myInfoservice/getMyFavorite";
	private MyCollectAdapter mMyCollectAdapter;
	private LinearLayout mycollect_ll_null;
	private ArrayList<MyEnroll> list;
	private MyEnrollBean myEnrollBean;
	/**
	 * Page number sent in the next request; it is 1 for a fresh load and is advanced only after a
	 * successful, non-empty reply.
	 */
	private int curPage = 1; // 当前页
	private int pageCount = 30; // 显示条数
	/**
	 * Total favorites as given by the launching intent under "allCollectNum"; it decides both the
	 * empty-state view and when the footer is hidden.
	 */
	private int allCollectNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_activity);
		initView();
		initDatas();
		initEvents();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarting at page 1 on each resume makes onRequstComplete clear the old rows before
		// adding the reply, so returning to this screen reloads from scratch instead of appending
		// the same rows again.
		curPage = 1;
		httpRequest();
	}

	private void httpRequest() {
		JSONObject json;
		json = new JSONObject();
		try {
			json.put("userID", getUserID());
			json.put("curPage", curPage + "");// 当前页
			json.put("pageCountNum", pageCount + "");// 显示条数
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpRequestAsyncTask(json, MyCollectActivity.this,
				MyCollectActivity.this).execute(http_url);
	}

	private void initEvents() {
		backButton.setOnClickListener(this);
		lv_mycollects.setMoreClickListener(new FallListView.OnLoadMoreClickListener() {
			@Override
			public void OnFallMoreClick(View v) {
				httpRequest();
			}
		});
		lv_mycollects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				 // The tapped position is shifted down by one before indexing list, so row
				 // position 1 reads element 0.
				 MyEnroll enroll = list.get(position-1);;
				 Bundle b = new Bundle();
				 String url = "http://app.example:8093/resources.do?method=appresourcedetail"+"&userid="+getUserID()+"&resid="+enroll.getCoursewareID()+"&childid="+enroll.getChildID();
				 b.putString("url", url);
				 newActivity(BaseWebviewActivity.class, b);
			}
		});
	}

	private void initDatas() {
		allCollectNum = getIntent().getExtras().getInt("allCollectNum", 0);
		backButton.setText(R.string.mycollects);
		list = new ArrayList<MyEnroll>();
		mMyCollectAdapter = new MyCollectAdapter(this, list);
		lv_mycollects.setAdapter(mMyCollectAdapter);
		// A count of zero or less shows the empty-state layout; no reply changes this visibility
		// later.
		if (allCollectNum <= 0) {
			mycollect_ll_null.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.title_btn);
		lv_mycollects = (FallListView) findViewById(R.id.lv_mycollects);
		mycollect_ll_null = (LinearLayout) findViewById(R.id.mycollect_ll_null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:// 返回按钮事件
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequstComplete(String result) {
		myEnrollBean = JsonUtils.fromJson(result, MyEnrollBean.class);
		// Any result code other than 200 only shows the server's error text and leaves list, page
		// and footer as they were.
		if (myEnrollBean.getResultCode() != 200) {
			DataUtil.getToast(myEnrollBean.getErrorInfo());
			return;
		} else {
			int totalMessage = myEnrollBean.getEnrollListNum();
			if (totalMessage > 0) {
				// Computed before curPage is advanced: with pageCount 30 and allCollectNum 45,
				// page 1 gives 30 < 45 so the footer shows, and page 2 gives 60, so it hides.
				int nowPage = curPage * pageCount;// 当前第几页*每页显示条数=当前显示的最大条数
				List<MyEnroll> myEnrollList = myEnrollBean.getEnrollList();
				if (curPage == 1) {
					list.clear();
				}
				list.addAll(myEnrollList);
				mMyCollectAdapter.notifyDataSetChanged();
				curPage += 1;
				if (nowPage < allCollectNum) {// 总条数大于当前显示最大条数出现加载更多按钮
					lv_mycollects.showFootLoaded();
				} else {
					lv_mycollects.hideFooter();// 不出现加载更多
				}
			} else {
				// An empty reply drops every row shown so far, whatever page was requested.
				list.clear();
				mMyCollectAdapter.notifyDataSetChanged();
				lv_mycollects.hideFooter();// 不出现加载更多
			}
		}
	}

	@Override
	public void onRequstCancelled() {
		// A cancelled request closes the screen.
		finish();
	}
}
