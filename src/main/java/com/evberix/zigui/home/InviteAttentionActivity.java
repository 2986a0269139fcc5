/*
 * Shows, for the child passed in the intent extras, the families following that child and the
 * pending requests to join, in one list whose adapter holds both lists. Each onResume and each tab
 * tap posts userID and childID to the recharge-history endpoint. onRequstComplete copies the
 * returned count and lists into the shared ArrayLists and picks the opened or not-opened layout
 * from familyState. The mark field chooses the tab: changeColor shows the choice at once, but the
 * adapter only receives it in notifyData after an opened-state reply. The public refresh methods
 * adjust the count and red dot locally without a new request.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.InviteAttentionListAdapter;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.ApplyJoinResult;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.bean.FamilyResult;
import com.evberix.zigui.bean.RechargeHistoryResult;
import com.evberix.zigui.core.TaskBaseActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteAttentionActivity extends TaskBaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener {

	private Button backButton;
	private ListView lv_attentions;
	private LinearLayout ll_join_attention,ll_opened_invite,ll_not_open_invite;
	private RelativeLayout rl_apply_join_attention;
	private TextView join_attention_num_text,bt_join_attention,tv_apply_join_attention;
	private Button bt_open_invite;
	private TextView title_btn_invite;
	private ChildMember child;
	private RechargeHistoryResult mRechargeHistoryResult;
	/**
	 * The adapter is built with these two list objects, so they are cleared and refilled in place
	 * and never reassigned.
	 */
	private ArrayList<FamilyResult> familyResultList = new ArrayList<FamilyResult>();
	private ArrayList<ApplyJoinResult> applyJoinResultList = new ArrayList<ApplyJoinResult>();
	private InviteAttentionListAdapter mInviteAttentionListAdapter;
	private int mark;//1：已加入列表，0：申请加入列表，与listAdapter一致
	private ImageView iv_new_join_msg;//新申请提示
	private final String http_url = "/familyService/rechargeHistory";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_attention);
		initView();
		initDatas();
		initEvents();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate refreshes the count and lists each time the
		// screen comes back to the front, such as after returning from the invite or opening
		// screen.
		httpRequest();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		familyResultList.clear();
		applyJoinResultList.clear();
		title_btn_invite.setVisibility(View.GONE);
	}

	private void initEvents() {
		ll_join_attention.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rl_apply_join_attention.setOnClickListener(this);
		bt_open_invite.setOnClickListener(this);
		title_btn_invite.setOnClickListener(this);
	}

	/**
	 * 请求关注家庭数据
	 */
	private void httpRequest() {
		JSONObject json = new JSONObject();
		try{
			json.put("userID", getUserID());
			json.put("childID", child.getChildID());
		}catch(JSONException e){
			e.printStackTrace();
		}
		new HttpRequestAsyncTask(json, this, this).execute(http_url);
	}

	private void initDatas() {
		mark = 1;
		 backButton.setText(R.string.title_invite_attention);
		 changeColor();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			child = (ChildMember) bundle.getSerializable("child");
		}
		// Without a child there is no childID to send, so the screen closes before the adapter is
		// created.
		if(child==null){
			DataUtil.getToast("没有小孩信息");
			finish();
			return;
		}
		// Built with the current userID and childID plus both shared lists; setMark with mark 1
		// starts it on the joined-families tab.
		mInviteAttentionListAdapter = new InviteAttentionListAdapter(this,familyResultList,applyJoinResultList,getUserID(),child.getChildID());
		mInviteAttentionListAdapter.setMark(mark);
		lv_attentions.setAdapter(mInviteAttentionListAdapter);
	}
	

	private void initView() {
		backButton= (Button) findViewById(R.id.title_btn);
		lv_attentions = (ListView) findViewById(R.id.lv_attentions);
		ll_join_attention= (LinearLayout) findViewById(R.id.ll_join_attention);
		join_attention_num_text = (TextView) findViewById(R.id.join_attention_num_text);
		bt_join_attention = (TextView) findViewById(R.id.bt_join_attention);
		tv_apply_join_attention = (TextView) findViewById(R.id.tv_apply_join_attention);
		rl_apply_join_attention= (RelativeLayout) findViewById(R.id.rl_apply_join_attention);
		ll_opened_invite = (LinearLayout) findViewById(R.id.ll_opened_invite);
		ll_not_open_invite = (LinearLayout) findViewById(R.id.ll_not_open_invite);
		bt_open_invite = (Button) findViewById(R.id.bt_open_invite);
		
		iv_new_join_msg = (ImageView) findViewById(R.id.iv_new_join_msg);
		title_btn_invite = (TextView) findViewById(R.id.title_btn_invite);
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// The bundle carries the same child to whichever screen the tapped control opens.
		bundle.putSerializable("child", child);
		switch (v.getId()) {
		case R.id.title_btn://返回
			this.finish();
			break;
		case R.id.bt_open_invite://开通按钮
			newActivity(PackageManageActivity.class,bundle);//跳转开通页面
			break;
		case R.id.title_btn_invite:
			newActivity(InvitePeopleActivity.class,bundle);
			break;
		case R.id.ll_join_attention:
			// Switching tabs recolors at once, but the adapter keeps the old mark until the new
			// reply arrives and notifyData runs.
			mark = 1;
			changeColor();
			httpRequest();
			break;
		case R.id.rl_apply_join_attention:
			mark = 0;
			changeColor();
			httpRequest();
			break;
		default:
			break;
		}
		
	}

	private void changeColor() {
		if(mark==1){
			bt_join_attention.setTextColor(getResources().getColorStateList(R.color.font_blue));
			join_attention_num_text.setTextColor(getResources().getColorStateList(R.color.font_blue));
			tv_apply_join_attention.setTextColor(getResources().getColorStateList(R.color.font_gray));
		}else{
			bt_join_attention.setTextColor(getResources().getColorStateList(R.color.font_gray));
			join_attention_num_text.setTextColor(getResources().getColorStateList(R.color.font_gray));
			tv_apply_join_attention.setTextColor(getResources().getColorStateList(R.color.font_blue));
		}
	}

	//获取数据后刷新适配器
	private void notifyData() {
		mInviteAttentionListAdapter.setMark(mark);
		mInviteAttentionListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequstComplete(String result) {//获取数据成功
		mRechargeHistoryResult = JsonUtils.fromJson(result, RechargeHistoryResult.class);
		// Any code other than 200 only shows errorInfo; the count, lists and layout keep what the
		// previous reply set.
		if(mRechargeHistoryResult.getResultCode()!=200){//是否返回成功
			DataUtil.getToast(mRechargeHistoryResult.getErrorInfo());
		}else{
			join_attention_num_text.setText("("+mRechargeHistoryResult.getFamilyNum()+")");
			//是否有新的申请
			if(mRechargeHistoryResult.getApplyJoinList()!=null && mRechargeHistoryResult.getApplyJoinList().size()>0){
				iv_new_join_msg.setVisibility(View.VISIBLE);
			}else{
				iv_new_join_msg.setVisibility(View.INVISIBLE);
			}
			String familyState = mRechargeHistoryResult.getFamilyState();
			//是否开通引领
			if("1".equals(familyState)){
				ll_opened_invite.setVisibility(View.VISIBLE);
				ll_not_open_invite.setVisibility(View.GONE);
				title_btn_invite.setVisibility(View.VISIBLE);
				//列表简单数据更新,加入、申请
				if(mRechargeHistoryResult.getFamilyList()!=null){
					familyResultList.clear();
					familyResultList.addAll(mRechargeHistoryResult.getFamilyList());
				}
				if(mRechargeHistoryResult.getApplyJoinList()!=null){
					applyJoinResultList.clear();
					applyJoinResultList.addAll(mRechargeHistoryResult.getApplyJoinList());
				}
				notifyData();		
			}else{
				ll_opened_invite.setVisibility(View.GONE);
				ll_not_open_invite.setVisibility(View.VISIBLE);
				title_btn_invite.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onRequstCancelled() {		
		// A cancelled request closes the screen rather than leaving it without data.
		finish();
	}
	
	/**删除成员后刷新关注家庭数目*/
	public void refreshOnDeleteFamily(){
		// Uses the count from the last successful reply, so onRequstComplete must have run first;
		// for example, (3) becomes (2).
		mRechargeHistoryResult.setFamilyNum(mRechargeHistoryResult.getFamilyNum()-1);
		join_attention_num_text.setText("("+mRechargeHistoryResult.getFamilyNum()+")");
	}
	
	/**处理申请后刷新新申请提示和关注家庭数目*/
	public void refreshOnUpdateApplyJoin(boolean dismissRed,int addFamilyCount){
		if(dismissRed){
			iv_new_join_msg.setVisibility(View.INVISIBLE);
		}else{
			iv_new_join_msg.setVisibility(View.VISIBLE);
		}
		// addFamilyCount is added to the cached count: a count of 2 with addFamilyCount 1 shows
		// (3), and 0 redraws the same number.
		mRechargeHistoryResult.setFamilyNum(mRechargeHistoryResult.getFamilyNum()+addFamilyCount);
		join_attention_num_text.setText("("+mRechargeHistoryResult.getFamilyNum()+")");
	}
	
}
