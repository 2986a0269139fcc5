/*
 * Shows the user's messages as a paged list. onCreate requests page 1, and the list footer's
 * load-more click requests whatever page curPager points to. getMessage appends each page to
 * parentsMsgs, which the adapter shares, and then advances curPager. The messageCount extra
 * decides whether the empty-message text shows and whether the footer offers more. Tapping a
 * message of type "3" opens enroll details, and type "5" opens package selection for the child
 * whose ID is the message's typeID.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.ParentsMsgAdapter;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.bean.ParentsMsg;
import com.evberix.zigui.bean.ParentsMsgBean;
import com.evberix.zigui.bean.Rights;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.widget.FallListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息界面
 */
public class ParentsMsgActivity extends BaseActivity implements View.OnClickListener {

	private Button titleBack;
	private FallListView mPullRefreshListView;
	private ParentsMsgAdapter adapter;
	/**
	 * Total message count passed in by the caller; it is compared against pages loaded so far to
	 * decide whether more pages remain.
	 */
	private int messageCount;
	private ParentsMsgBean parentMsg;
	private final String http_url = "/myInfoservice/getMyMsg";
	private List<ParentsMsg> parentsMsgs = new ArrayList<ParentsMsg>();

	/**
	 * One-based page to request next; it only advances after a reply with a positive list count.
	 */
	private int curPager = 1;
	private int totalpager;
	private int countPager = 20;
	private TextView no_messagetv;

	// 模块的功能权限
	private static final String JURISDICTION_TAG = "pullToRefreshListView1";
	/**
	 * Becomes true when any of the member's rights has a funcKey equal to JURISDICTION_TAG.
	 */
	private boolean jurisdiction_flag = false;

	static String TAG = "http ret";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_my_msgs);
		initView();
		initDatas();
		initEvents();
		
		httpBusiInerface(curPager, countPager, getUserID());
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		titleBack = (Button) findViewById(R.id.title_btn);
		ImageButton titleAdd = (ImageButton) findViewById(R.id.title_imgbtn_add);
		titleAdd.setVisibility(View.GONE);
		
		no_messagetv = (TextView) findViewById(R.id.flistview_tv_no_message);
		mPullRefreshListView = (FallListView) findViewById(R.id.score_lv);
		// The adapter holds the same list that getMessage appends to, so notifyDataSetChanged is
		// enough to show new pages.
		adapter = new ParentsMsgAdapter(ParentsMsgActivity.this, parentsMsgs);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setMoreClickListener(new FallListView.OnLoadMoreClickListener() {
					@Override
					public void OnFallMoreClick(View view) {
						// curPager was already advanced by the last reply, so this fetches the
						// following page.
						httpBusiInerface(curPager, countPager, getUserID());
					}
				});
	}

	/**
	 * 初始化常量或数据
	 */
	private void initDatas() {
		titleBack.setText(R.string.my_meaasge_title);
		// getExtras must be non-null here; a missing "messageCount" reads as 0 and shows the
		// no-message text.
		messageCount = getIntent().getExtras().getInt("messageCount");

		if (messageCount <= 0) {
			no_messagetv.setVisibility(View.VISIBLE);
		}

		List<Rights> rights = CCApplication.app.getMemberInfo().getRights();
		for (int i = 0; i < rights.size(); i++) {
			String funcKey = rights.get(i).getFuncKey();
			if (JURISDICTION_TAG.equals(funcKey)) {
				jurisdiction_flag = true;
				break;
			}
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		titleBack.setOnClickListener(this);
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions are shifted by one before indexing parentsMsgs, so position 1
						// maps to the first message.
						String typeID = parentsMsgs.get(position - 1).getTypeID();
						String msgType = parentsMsgs.get(position - 1).getMsgType();
						Bundle bundle = new Bundle();
						bundle.putString("typeID", typeID);
						// Types other than "3" and "5" do nothing; for "5" a bare ChildMember
						// carrying only the ID is passed on.
						if(msgType.equals("3")){
							newActivity(MyEnrollDetailActivity.class, bundle);
						}else if(msgType.equals("5")){
							ChildMember child = new ChildMember();
							child.setChildID(typeID);
							bundle.putSerializable("child", child);
							newActivity(PackageSelectActivity.class, bundle);
						}
						
					}
				});
	}

	/**
	 * 处理页面按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮的点击事件
		case R.id.title_btn:
			finish();
			break;
		}
	}

	private boolean Validate() {
		return true;
	}

	/**
	 * 分页请求我的消息数据
	 */
	private void httpBusiInerface(int curPage, int pageCount, String userID) {
		if (Validate()) {
			JSONObject json = new JSONObject();
			try {
				json.put("userID", userID);
				// Page number and page size are sent as strings.
				json.put("curPage", curPage + "");
				json.put("pageCountNum", pageCount + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// While a request is loading, this page request is dropped, and curPager stays the
			// same.
			if (!isLoading()) {
				model.queryPost(http_url, json);
			}
		}
	}

	@Override
	protected void getMessage(String data) {
		parentMsg = JsonUtils.fromJson(data, ParentsMsgBean.class);
		if (parentMsg.getResultCode() != 200) {
			DataUtil.getToast(parentMsg.getErrorInfo());
		} else {
			parentMsg.getMsgList();
			// A list count of zero or less hides the footer without appending anything or
			// advancing curPager.
			totalpager = parentMsg.getMsgListNum();

			if (parentMsg == null || totalpager <= 0) {
				mPullRefreshListView.hideFooter();
			} else {
				// Counts messages loaded including this page before advancing: with 20 per page
				// and messageCount 45, page 1 gives 20 and page 2 gives 40, so the footer stays;
				// page 3 gives 60 and hides it.
				int loadedCount = curPager * countPager;
				curPager++;
				
				List<ParentsMsg> msgList = parentMsg.getMsgList();
				parentsMsgs.addAll(msgList);
				adapter.notifyDataSetChanged();
				if (loadedCount < messageCount) {
					mPullRefreshListView.showFootLoaded();
				} else {
					mPullRefreshListView.hideFooter();
				}
			}
		}
	}
}
