/*
 * Shows the signed-in parent's "my" page, with phone, avatar, message, enrollment and favorite
 * counts, and a list of children. On each resume it posts userID and childID to a profile service
 * when the network is up, and getMessage fills the views from the JSON it receives. When offline
 * it instead reuses the phone and the cached avatar bitmap, but only if they belong to the current
 * user. Clicks route to detail screens, passing the counts from the last successful reply. Exit
 * opens a CustomDialog that reports back through handler, and confirming it logs out and opens the
 * login screen.
 */
package com.evberix.zigui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evberix.zigui.R;
import com.evberix.zigui.adapter.ChildMyAdapter;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.bean.MyInfoBean;
import com.evberix.zigui.chat.MainActivity;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.LocalUtil;
import com.evberix.zigui.widget.CustomDialog;
import com.evberix.zigui.widget.DeleteDialog;
import com.evberix.zigui.widget.MyListView;
import com.evberix.zigui.widget.RoundImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的首页
 */
public class MyInformationActivity extends BaseActivity implements
		View.OnClickListener {
	// 通讯录
	private Button friendPager;
	// 首页
	private Button firstPage;
	// 我的
	private Button myPager;
	// 我的报名
	private RelativeLayout firstpager_enroll;
	// 我的消息
	private RelativeLayout firstpager_message;
	// 我的收藏
	private RelativeLayout parent_firstpager_my_collect;
	// 我的设置
	private RelativeLayout firstpager_set;
	// 消息个数
	private TextView firstpager_message_number;
	// 报名个数
	private TextView firstpager_eroll_number;

	/**
	 * Shows the chat SDK's unread count on the contacts tab, separate from the server-side message
	 * count shown on the message tile.
	 */
	private TextView unreadLabel;
	// 我的收藏个数
	private TextView parent_firstpager_my_collect_number;
	// 退出按钮
	private Button exit_btn;

	// 数据
	private MyInfoBean myInfo;
	// 标题栏
	private TextView titleText2;
	private ImageButton title_imgbtn_add;

	/**
	 * Relative service path handed to model.queryPost with the JSON body.
	 */
	private final String http_url = "/myInfoservice/getMyInfo";
	// 个人信息
	private LinearLayout myDetail;
	// 手机号
	private TextView my_info;
	// 圆形头像
	private RoundImageView icon;
	/**
	 * Radio state reported by the exit dialog: reset to unchecked each time the dialog opens and
	 * overwritten by handler whenever msg.arg1 is nonzero.
	 */
	public int radiobuttonState = DeleteDialog.RADIOBUTTON_NO_CHECKED;
	// 所有的报名数量
	private int allEnrollNum;
	// 所有的收藏数量
	private int allCollectNum;
	// 所有的消息数量
	private int messageCount;
	// 红点
	private ImageView redImage;
	private MyListView mlv_children;
	private ListView my_infomation_lv;
	private ChildMyAdapter adapter;
	/**
	 * Stays null until the first successful reply; it is assigned together with the adapter, so
	 * item positions always index the list that is displayed.
	 */
	List<ChildMember> children;

	private CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_firstpage);
		// Views must be looked up before initEvents attaches listeners to them, or those calls
		// would hit null fields.
		initView();
		initDatas();
		initEvents();
	}

	/**
	 * Left empty because the data is requested in onResume, so it is refreshed on every return to
	 * this screen.
	 */
	private void initDatas() {
	}

	private void initView() {
		// The title bar is a shared layout: both buttons are hidden and only the second title text
		// is shown.
		title_imgbtn_add = (ImageButton) findViewById(R.id.title_imgbtn_add);
		titleText2 = (TextView) findViewById(R.id.title_text_2);
		Button title_imgbtn = (Button) findViewById(R.id.title_btn);
		title_imgbtn.setVisibility(View.GONE);
		title_imgbtn_add.setVisibility(View.GONE);
		titleText2.setVisibility(View.VISIBLE);
		titleText2.setText(R.string.my_title);

		myPager = (Button) findViewById(R.id.my_pager);
		myDetail = (LinearLayout) findViewById(R.id.firstpager_my_information);

		my_info = (TextView) findViewById(R.id.my_information_tv_class);
		exit_btn = (Button) findViewById(R.id.my_information_exit_btn);
		icon = (RoundImageView) findViewById(R.id.my_information_icon);
		firstPage = (Button) findViewById(R.id.first_pager);
		friendPager = (Button) findViewById(R.id.friend_pager);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);

		firstpager_enroll = (RelativeLayout) findViewById(R.id.parent_firstpager_my_enroll);
		firstpager_message = (RelativeLayout) findViewById(R.id.parent_firstpager_my_message);
		parent_firstpager_my_collect = (RelativeLayout) findViewById(R.id.parent_firstpager_my_collect);
		firstpager_set = (RelativeLayout) findViewById(R.id.parent_firstpager_my_set);

		firstpager_message_number = (TextView) findViewById(R.id.parent_firstpager_my_message_number);
		firstpager_eroll_number = (TextView) findViewById(R.id.parent_firstpager_my_enroll_number);
		parent_firstpager_my_collect_number = (TextView) findViewById(R.id.parent_firstpager_my_collect_number);
		redImage = (ImageView) findViewById(R.id.parent_firstpager_my_message_number_red);

		// 隐藏标题箭头
		View arrow_view = findViewById(R.id.title_arrow_iv);
		arrow_view.setVisibility(View.GONE);
		// 孩子列表
		mlv_children = (MyListView) findViewById(R.id.mlv_children);
	}

	private void initEvents() {

		firstpager_enroll.setOnClickListener(this);

		firstpager_message.setOnClickListener(this);
		parent_firstpager_my_collect.setOnClickListener(this);
		firstpager_set.setOnClickListener(this);
		friendPager.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		// Marks the current tab; myPager gets no click listener, so tapping it does nothing.
		myPager.setSelected(true);
		myDetail.setOnClickListener(this);
		firstPage.setOnClickListener(this);

		mlv_children.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The ChildMember goes in as a Serializable so MemberCenterActivity can read the
				// selected child from its extras.
				bundle.putSerializable("child", children.get(position));
				newActivity(MemberCenterActivity.class, bundle);
			}

		});
	}

	/**
	 * Always returns true, so whether a request is sent depends only on the loading check.
	 */
	private boolean Validate() {
		return true;
	}

	/**
	 * 请求个人信息
	 */
	private void httpBusiInerface(String userID, String childID) {
		if (Validate()) {
			JSONObject json = new JSONObject();
			// If a put fails, the trace is printed and the request is still sent with whatever
			// keys were added.
			try {
				json.put("userID", userID);
				json.put("childID", childID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Skips posting while a request is already in flight, so rapid resumes don't send
			// duplicate requests.
			if (!isLoading()) {
				model.queryPost(http_url, json);
			}
		}
	}

	@Override
	protected void getMessage(String data) {
		// A resultCode of 200 means success; any other code only shows errorInfo as a toast and
		// leaves the views and stored counts as they were.
		myInfo = JsonUtils.fromJson(data, MyInfoBean.class);
		if (myInfo.getResultCode() != 200) {
			DataUtil.getToast(myInfo.getErrorInfo());
		} else {

			// Kept in fields so the click handler can pass them to the enroll, message and collect
			// screens.
			messageCount = myInfo.getAllMsgNum();
			allEnrollNum = myInfo.getAllEnrollNum();
			allCollectNum = myInfo.getAllCollectNum();
			my_info.setText(myInfo.getUserPhone());

			commitUserNameAndPhone(false, myInfo.getUserName(),
					myInfo.getUserPhone());

			// The default icon is used for an empty URI, on failure and while loading; the image
			// is cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of
			// 4), and faded in over 300 ms.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.defaulticon)
					.showImageOnFail(R.drawable.defaulticon)
					.resetViewBeforeLoading(true).cacheInMemory(true)
					.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.defaulticon)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			mImageLoader.displayImage(myInfo.getUserIconURL(), icon, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							// Stores the decoded bitmap so onResume can show it when there is no
							// network.
							LocalUtil.mBitMap = bitmap;
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			// Records whose data is cached; the offline branch of onResume reuses the cache only
			// when getUserID() equals this value.
			LocalUtil.userIdtoMyself = getUserID();
			firstpager_message_number.setText(String.valueOf(myInfo.getAllMsgNum()));
			firstpager_eroll_number.setText(String.valueOf(myInfo.getAllEnrollNum()));
			parent_firstpager_my_collect_number.setText(String.valueOf(myInfo.getAllCollectNum()));
			CCApplication.app.setUserIcon(myInfo.getUserIconURL());
			// The dot depends on new messages, while the number beside it shows all messages; for
			// example, 5 total and 0 new shows "5" with no dot.
			if (myInfo.getNewMsgNum() > 0) {
				redImage.setVisibility(View.VISIBLE);
			} else {
				redImage.setVisibility(View.GONE);
			}

			children = myInfo.getChildList();
			// A new adapter is built for each reply, replacing the previous list of children.
			adapter = new ChildMyAdapter(this, children);
			mlv_children.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_pager:
			Bundle homeBundle = new Bundle();
			// The query values are concatenated without URL encoding, so the IDs and version are
			// sent exactly as returned.
			String url = "http://manager.example:8093/mobileframe.do?method=loginsucceed_m"
					+ "&userid="
					+ getUserID()
					+ "&childid="+getChildID()+"&version="
					+ getCurVersion();
			homeBundle.putString("url", url);
			newActivity(HomeWebviewActivity.class, homeBundle);
			// Finishing on a tab switch keeps the tab screens from stacking on the back stack; the
			// same is done for the contacts tab.
			finish();

			break;
		case R.id.friend_pager:
			newActivity(MainActivity.class, null);
			finish();
			break;

		case R.id.parent_firstpager_my_enroll:
			Bundle erollBundle = new Bundle();
			erollBundle.putInt("allEnrollNum", allEnrollNum);
			newActivity(MyEnrollActivity.class, erollBundle);
			break;

		case R.id.my_information_exit_btn:
			// Sets a checked state back to unchecked, so each exit dialog starts with its radio
			// cleared.
			if (radiobuttonState == DeleteDialog.RADIOBUTTON_CHECKED) {
				radiobuttonState = DeleteDialog.RADIOBUTTON_NO_CHECKED;
			}
			dialog = new CustomDialog(this, R.style.mystyle,
					R.layout.customdialog, handler);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			break;

		// 显示个人信息
		case R.id.firstpager_my_information:
			Bundle bundle = new Bundle();
			bundle.putString("userID", getUserID());
			newActivity(PersonalInformationActivity.class, bundle);
			break;

		// 我的消息
		case R.id.parent_firstpager_my_message:

			Bundle messageBundle = new Bundle();
			messageBundle.putInt("messageCount", messageCount);

			newActivity(ParentsMsgActivity.class, messageBundle);

			break;
		// 全部的收藏个数
		case R.id.parent_firstpager_my_collect:
			Bundle collectBundle = new Bundle();
			collectBundle.putInt("allCollectNum", allCollectNum);
			newActivity(MyCollectActivity.class, collectBundle);
			break;
		case R.id.parent_firstpager_my_set:
			newActivity(MySetActivity.class, null);

			break;
		default:
			break;
		}
	}

	/**
	 * 从上一界面或其他界面，返回来的时候
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the avatar first, so the previous user's picture is not left showing while the
		// new one loads.
		icon.setImageResource(R.drawable.defaulticon);
		// Reads the isLoading field directly, while httpBusiInerface checks isLoading() again
		// before posting.
		if (!isLoading) {
			if (DataUtil.isNetworkAvailable(this)) {
				httpBusiInerface(getUserID().toString(), getChildID().toString());
				// The chat unread badge is refreshed only on this online path; when offline it
				// keeps its last value.
				updateUnreadLabel();
			} else {
				if (LocalUtil.userIdtoMyself != null) {
					// The phone and bitmap are reused only when the cached id matches the current
					// user; otherwise the view keeps the default icon.
					if (getUserID().equals(LocalUtil.userIdtoMyself)) {
						my_info.setText(getUserPhone(false));
						if (LocalUtil.mBitMap != null) {
							icon.setImageBitmap(LocalUtil.mBitMap);
						}
					}
				}
				// The toast is shown whether or not cached data could be reused.
				DataUtil.getToast("\u65e0\u7f51\u7edc");
			}

		}
	}

	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			// Caps the badge text, so a count of 150 shows "99+" and a count of 42 shows "42".
			if (count > 99) {
				unreadLabel.setText("99+");
			} else {
				unreadLabel.setText(String.valueOf(count));
			}
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the badge's space in the layout, so the tab does not
			// shift when the count reaches zero.
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		// Asks the chat SDK for the total number of unread messages, so the preset zero is always
		// overwritten.
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}

	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// arg1 carries a new radio state from the dialog; a zero arg1 leaves radiobuttonState
			// unchanged.
			super.dispatchMessage(msg);
			if (msg.arg1 != 0) {
				radiobuttonState = msg.arg1;
			}

			switch (msg.what) {
			case DeleteDialog.DIALOG_SURE:

				// On confirm, the dialog is dismissed before logout and before every activity is
				// finished, and then the login screen is opened.
				dialog.dismiss();
				CCApplication.app.logout();
				CCApplication.app.finishAllActivity();
				newActivity(LoginActivity.class, null);

				break;
			case DeleteDialog.DIALOG_CANCEL:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};
}
