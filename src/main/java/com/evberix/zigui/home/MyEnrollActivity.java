/*
 * Lists the user's enrollments page by page and opens the details of the one tapped. onCreate
 * issues the first request for page 1 with userID and childID, and each "load more" tap on the
 * FallListView footer requests the page held in curPage. Replies arrive in onRequstComplete, which
 * appends rows to the list shared with MyEnrollAdapter and advances curPage. Tapping a row passes
 * its order, courseware and state values to MyEnrollDetailActivity.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.MyEnrollAdapter;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.MyEnroll;
import com.evberix.zigui.bean.MyEnrollBean;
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
 * 我的报名
* <p>Title: MyEnrollActivity</p>
 */
public class MyEnrollActivity extends TaskBaseActivity  implements
		View.OnClickListener, AdapterView.OnItemClickListener,HttpRequestAsyncTaskListener {
	private MyEnrollAdapter adapter;
	private FallListView mPullRefreshListView;
	private final String http_url = "/myInfoservice/getMyEnroll";
	private Button backButton;
	private MyEnrollBean myEnrollBean;
	private TextView flistview_tv_no_message;
	private List<MyEnroll> enrolls = new ArrayList<MyEnroll>();
	private int curPage = 1; //当前页
	/**
	 * Page size sent as pageCountNum; together with curPage it sets how many rows are expected to
	 * be showing.
	 */
	private int pageCount = 20;  //显示条数
	/**
	 * Total enrollments as passed by the launching intent; the footer stays until curPage times
	 * pageCount reaches it.
	 */
	private int allEnrollNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_enroll_activity);
		// Read before initView, which tests allEnrollNum to decide whether the no-message text is
		// shown for a count of zero or less.
		allEnrollNum = getIntent().getExtras().getInt("allEnrollNum", 0);
		initView();
		initDatas();
		initEvents();
		httpBusiInerface(curPage, pageCount,getUserID().toString(),getChildID().toString());
	}

	private void initView() {
		mPullRefreshListView = (FallListView) findViewById(R.id.pullToRefreshListView1);
		backButton = (Button) findViewById(R.id.title_btn);
		findViewById(R.id.title_imgbtn_add).setVisibility(View.GONE);
		adapter = new MyEnrollAdapter(this,enrolls);
		mPullRefreshListView.setAdapter(adapter);
		flistview_tv_no_message = (TextView) findViewById(R.id.flistview_tv_no_message);
		if (allEnrollNum <= 0) {
			flistview_tv_no_message.setVisibility(View.VISIBLE);
		}
	}

	private void initDatas() {
		backButton.setText(R.string.MyEnrollActivityTitle);
	}

	private void initEvents() {
		backButton.setOnClickListener(this);
		mPullRefreshListView.setMoreClickListener(new FallListView.OnLoadMoreClickListener() {
			@Override
			public void OnFallMoreClick(View v) {
				httpBusiInerface(curPage, pageCount, getUserID().toString(),getChildID().toString());
			}
		});
		mPullRefreshListView.setOnItemClickListener(this);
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

	/**
	 * 校验
	 */
	private boolean Validate() {
		// Always returns true, so httpBusiInerface sends every request it is asked for.
		boolean isCurrect = true;
		return isCurrect;
	}

	/**
	 * The parameters shadow the fields of the same names, and callers pass those fields, so the
	 * current page and page size are what gets sent, each as a string.
	 */
	private void httpBusiInerface(int curPage,int pageCount, String userID,String childID) {
		if (Validate()) {
			JSONObject json = new JSONObject();
			try {
				json.put("userID", userID);
				json.put("childID", childID);
				json.put("curPage",curPage +"");// 当前页
				json.put("pageCountNum", pageCount+"");// 显示条数
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new HttpRequestAsyncTask(json, MyEnrollActivity.this, MyEnrollActivity.this).execute(http_url);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is reduced by one before indexing enrolls, so the row at position 1 maps to
		// element 0.
		MyEnroll myEnroll = enrolls.get(position-1);
		Bundle b = new Bundle();
		String orderID = myEnroll.getOrderID();
		String state = myEnroll.getState();
		String courseWareID = myEnroll.getCoursewareID();
		b.putString("orderID", orderID);
		// The order ID is passed under both "orderID" and "orderNum"; of these keys,
		// MyEnrollDetailActivity reads "orderID", "courseWareID" and "state".
		b.putString("orderNum", orderID);
		b.putString("courseWareID", courseWareID);
		b.putString("state", state);
		newActivity(MyEnrollDetailActivity.class, b);
	}

	@Override
	public void onRequstComplete(String result) {
		myEnrollBean = JsonUtils.fromJson(result, MyEnrollBean.class);
		// A result code other than 200 shows the server's error text and leaves page, rows and
		// footer unchanged, so the next tap requests the same page again.
		if (myEnrollBean.getResultCode() != 200) {
			DataUtil.getToast(myEnrollBean.getErrorInfo());
			return;
		}else{
			int totalMessage = myEnrollBean.getEnrollListNum();  //查询信息共多少条
			if (totalMessage > 0) {
				// Taken before curPage advances: with pageCount 20 and allEnrollNum 25, page 1
				// gives 20 < 25 and keeps the footer, while page 2 gives 40 and hides it.
				int nowPage = curPage*pageCount; //当前第几页*每页显示条数=当前显示的最大条数
				curPage += 1;
				List<MyEnroll> myEnrollList = myEnrollBean.getEnrollList();
				enrolls.addAll(myEnrollList);
				adapter.notifyDataSetChanged();
				if (nowPage<allEnrollNum) {//总条数大于当前显示最大条数出现加载更多按钮
					mPullRefreshListView.showFootLoaded();
				}else{
					mPullRefreshListView.hideFooter();
				}
			}else{
				// An empty reply keeps the rows already shown and only hides the footer.
				mPullRefreshListView.hideFooter();
			}
		}
	}

	@Override
	public void onRequstCancelled() {
		// A cancelled request closes the screen.
		finish();
	}
}
