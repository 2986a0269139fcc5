package com.evberix.zigui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.User;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.core.TaskBaseActivity;
import com.evberix.zigui.dao.UserDao;

import java.util.List;

/**
 * 通讯录：列出 ChatLoginService 保存的联系人
 */
public class MainActivity extends TaskBaseActivity implements View.OnClickListener {

	private ListView listView;
	private TextView unreadLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.list);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		Button firstPage = (Button) findViewById(R.id.first_pager);
		Button friendPager = (Button) findViewById(R.id.friend_pager);
		Button myPager = (Button) findViewById(R.id.my_pager);
		friendPager.setSelected(true);
		firstPage.setOnClickListener(this);
		myPager.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 联系人由 ChatLoginService 在后台保存，每次回到本页重新读取
		List<User> contacts = new UserDao(this).getContactList();
		listView.setAdapter(new ContactAdapter(this, contacts));
		HomeWebviewActivity.updateUnreadLabel(unreadLabel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_pager:
			String url;
			if (CCApplication.app.getMemberInfo().getUserType() == 2) {
				url = HomeWebviewActivity.teacherHomeUrl(getUserID(), getCurVersion());
			} else {
				url = HomeWebviewActivity.parentHomeUrl(getUserID(), getChildID(), getCurVersion());
			}
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			newActivity(HomeWebviewActivity.class, bundle);
			finish();
			break;
		case R.id.my_pager:
			newActivity(HomeWebviewActivity.getMyPageClass(), null);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 联系人列表：昵称、班级、电话
	 */
	private static class ContactAdapter extends ArrayAdapter<User> {

		private LayoutInflater inflater;

		ContactAdapter(Context context, List<User> contacts) {
			super(context, R.layout.row_contact, contacts);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_contact, parent, false);
			}
			User user = getItem(position);
			((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
			((TextView) convertView.findViewById(R.id.signature)).setText(user.getClassName());
			((TextView) convertView.findViewById(R.id.number)).setText(user.getCellphone());
			return convertView;
		}
	}
}
